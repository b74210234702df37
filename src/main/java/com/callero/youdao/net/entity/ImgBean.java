/*
 * Declares an empty type with no fields or behavior in this package.
 */
package com.callero.youdao.net.entity;

public class ImgBean {
}
