/*
 * Declares an empty class with no fields or methods.
 */
package com.callero.youdao.adapter;

public class CurrencyAdapter{
}
