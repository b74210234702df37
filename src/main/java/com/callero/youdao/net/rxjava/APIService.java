/*
 * Declares the app's HTTP endpoints for Retrofit, which builds an implementation at runtime from
 * these annotations. Each method maps to one relative path resolved against the Retrofit base URL,
 * and returns an RxJava Observable of BaseBean, whose type argument names the payload class to
 * deserialize. Most calls are POSTs whose parameters the caller packs into a single RequestBody; a
 * few GETs take query parameters or nothing. The interface is package-private, so only code in
 * this package can obtain or call it.
 */
package com.callero.youdao.net.rxjava;

import com.callero.youdao.bean.AddrBean;
import com.callero.youdao.bean.AllBean;
import com.callero.youdao.bean.BannerBean;
import com.callero.youdao.bean.BindBean;
import com.callero.youdao.bean.BroadcastBean;
import com.callero.youdao.bean.CityMsgBean;
import com.callero.youdao.bean.CollForumBean;
import com.callero.youdao.bean.DetailBean;
import com.callero.youdao.bean.ForumBean;
import com.callero.youdao.bean.GradeBean;
import com.callero.youdao.bean.InfoBean;
import com.callero.youdao.bean.MeBean;
import com.callero.youdao.bean.OrderBean;
import com.callero.youdao.bean.OzBean;
import com.callero.youdao.bean.PriceBean;
import com.callero.youdao.bean.ProvinceBean;
import com.callero.youdao.bean.RechargeBean;
import com.callero.youdao.bean.RecoardBean;
import com.callero.youdao.bean.ShopAllBean;
import com.callero.youdao.bean.ShopBannerBean;
import com.callero.youdao.bean.ShopBean;
import com.callero.youdao.bean.ShopCarBean;
import com.callero.youdao.bean.TichengBean;
import com.callero.youdao.bean.TokenBean;
import com.callero.youdao.bean.VideoBean;
import com.callero.youdao.bean.VirtualBean;
import com.callero.youdao.bean.WalletDetailBean;
import com.callero.youdao.bean.WeiBean;
import com.callero.youdao.bean.YaoBean;
import com.callero.youdao.bean.YaoMsgBean;
import com.callero.youdao.net.entity.BaseBean;
import com.callero.youdao.net.entity.LoginBean;
import com.callero.youdao.net.entity.UserBean;
import com.callero.youdao.net.entity.WeiXinBean;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Query;

import rx.Observable;

/**
 * RxJava和Retrofit的搭配封装好的接口文件
 */
interface APIService {

    /************************** 领取access_tocken,client_id和secret *************************/

    @GET("v1/accessToken")
    Observable<BaseBean> accessToken(@Query("client_id") String client_id, @Query("secret") String secret);

    /**
     * Takes no credentials, unlike accessToken above, and unwraps the envelope payload as a
     * TokenBean.
     */
    @GET("v1/token")
    Observable<BaseBean<TokenBean>> token();

    /**
     * 注册
     */
    @POST("v1/register")
    Observable<BaseBean> register(@Body RequestBody body);

    /**
     * post带参登录请求的Observable
     */
    @POST("v1/userlogin?")
    Observable<BaseBean<LoginBean>> userlogin(@Body RequestBody body, @Query("client_id") String client_id, @Query("secret") String secret);

    /**
     * post修改密码
     */
    @POST("v1/forgetPassword")
    Observable<BaseBean> forgetPassword(@Body RequestBody body);

    /**
     * post支付
     */
    @POST("v1/callBack")
    Observable<BaseBean> callBack(@Body RequestBody body);

    /**
     * 获取验证码
     */
    @POST("v1/pasendCode")
    Observable<BaseBean> pasendCode(@Body RequestBody body);

    /**
     * get获取轮播
     */
    @GET("v1/silder")
    Observable<BaseBean<List<BannerBean>>> silder();

    /**
     * get获取首页固定文章
     */
    @GET("v1/getIndexArticle")
    Observable<BaseBean<List<ForumBean>>> getIndexArticle();

    /**
     * get获取视频信息
     */
    @GET("v1/indexVideo")
    Observable<BaseBean<List<VideoBean>>> indexVideo();

    /**
     * get获取广播信息
     */
    @GET("v1/broadcast")
    Observable<BaseBean<List<BroadcastBean>>> broadcast();

    /**
     * post主页商城信息
     */
    @POST("v1/index")
    Observable<BaseBean<ShopAllBean>> index(@Body RequestBody body);

//    =============================== 文章 =================================

    /**
     * post获取文章列表
     */
    @POST("v1/getArticle")
    Observable<BaseBean<List<ForumBean>>> getArticle(@Body RequestBody body);

    /**
     * Returns the same ForumBean list shape as getArticle; which posts come back depends on the
     * body sent.
     */
    @POST("v1/myAnswer")
    Observable<BaseBean<List<ForumBean>>> myAnswer(@Body RequestBody body);

    @POST("v1/myArticle")
    Observable<BaseBean<List<ForumBean>>> myArticle(@Body RequestBody body);

    /**
     * Collected articles use CollForumBean elements rather than ForumBean, so they need their own
     * mapping.
     */
    @POST("v1/myCollectArticle")
    Observable<BaseBean<List<CollForumBean>>> myCollectArticle(@Body RequestBody body);

//    =============================== 视频 =================================

    @POST("v1/video")
    Observable<BaseBean<List<VideoBean>>> video(@Body RequestBody body);

    /**
     * A raw BaseBean declares no payload type, so callers can rely only on envelope fields such as
     * the message.
     */
    @POST("v1/videoCollect")
    Observable<BaseBean> videoCollect(@Body RequestBody body);

//    =============================== 机构 =================================

    @POST("v1/yaoList")
    Observable<BaseBean<YaoBean>> yaoList(@Body RequestBody body);

    /**
     * Returns a DetailBean list; its filters come from the body.
     */
    @POST("v1/yaoQingList")
    Observable<BaseBean<List<DetailBean>>> yaoQingList(@Body RequestBody body);

    /**
     * Declared POST but takes no parameter, so Retrofit sends the request with an empty body.
     */
    @POST("v1/gradeList")
    Observable<BaseBean<List<GradeBean>>> gradeList();

//    =============================== 钱包 =================================

    @POST("v1/getYu")
    Observable<BaseBean<PriceBean>> getYu(@Body RequestBody body);

    /**
     * Wallet entries arrive as a list of WalletDetailBean.
     */
    @POST("v1/paymentDetails")
    Observable<BaseBean<List<WalletDetailBean>>> paymentDetails(@Body RequestBody body);

//    =============================== 钱包 =================================
// 1.收益明细
    @POST("v1/yaoTiList")
    Observable<BaseBean<List<TichengBean>>> yaoTiList(@Body RequestBody body);
    // 2.收益明细
    @POST("v1/yaoqing")
    Observable<BaseBean<YaoMsgBean>> yaoqing(@Body RequestBody body);
    // 3.提现记录
    @POST("v1/tiXianJiLu")
    Observable<BaseBean> tiXianJiLu(@Body RequestBody body);

//    =============================== 机构 =================================
    // 1.机构列表
    @POST("v1/mearInst")
    Observable<BaseBean<List<OzBean>>> mearInst(@Body RequestBody body);

    // 2.添加机构
    @POST("v1/add")
    Observable<BaseBean> add(@Body RequestBody body);

    /**
     * Shares OzBean elements with mearInst, so the same element mapping serves both results.
     */
    @POST("v1/selectInst")
    Observable<BaseBean<List<OzBean>>> selectInst(@Body RequestBody body);



//    =============================== 预约 =================================

    @POST("v1/Recharge")
    Observable<BaseBean<RechargeBean>> Recharge(@Body RequestBody body);

    /**
     * Posts to the same v1/Recharge path as Recharge but deserializes the payload as WeiBean;
     * callers choose the method by the response shape they expect.
     */
    @POST("v1/Recharge")
    Observable<BaseBean<WeiBean>> WeiBean(@Body RequestBody body);
    /**
     * 获取学习订单
     */
    @POST("v1/xueOrder")
    Observable<BaseBean<List<OrderBean>>> xueOrder(@Body RequestBody body);

    /**
     * Deletion endpoints like this return a raw BaseBean; success is judged from the envelope
     * alone.
     */
    @POST("v1/delStudyOrder")
    Observable<BaseBean> delStudyOrder(@Body RequestBody body);

    @POST("v1/studyPing")
    Observable<BaseBean> studyPing(@Body RequestBody body);

    @POST("v1/tousu")
    Observable<BaseBean> tousu(@Body RequestBody body);

    //    =============================== 我 =================================

    @POST("v1/myData")
    Observable<BaseBean<UserBean>> myData(@Body RequestBody body);

    /**
     * Returns the saved addresses as AddrBean elements.
     */
    @POST("v1/addressList")
    Observable<BaseBean<List<AddrBean>>> addressList(@Body RequestBody body);

    /**
     * Each profile field from here on has its own endpoint, and each replies with a raw envelope
     * only.
     */
    @POST("v1/updateLogo")
    Observable<BaseBean> updateLogo(@Body RequestBody body);

    @POST("v1/updatePhone")
    Observable<BaseBean> updatePhone(@Body RequestBody body);

    @POST("v1/updatePassword")
    Observable<BaseBean> updatePassword(@Body RequestBody body);

    @POST("v1/updatePay")
    Observable<BaseBean> updatePay(@Body RequestBody body);

    @POST("v1/updateMyGrade")
    Observable<BaseBean> updateMyGrade(@Body RequestBody body);

    @POST("v1/updateMyName")
    Observable<BaseBean> updateMyName(@Body RequestBody body);

    @POST("v1/updateMySex")
    Observable<BaseBean> updateMySex(@Body RequestBody body);

    @POST("v1/gradeSelect")
    Observable<BaseBean> gradeSelect(@Body RequestBody body);

    /**
     * Returns MeBean, a different payload class from the UserBean returned by myData.
     */
    @POST("v1/myDa")
    Observable<BaseBean<MeBean>> myDa(@Body RequestBody body);

    @POST("v1/boundAli")
    Observable<BaseBean> boundAli(@Body RequestBody body);

    @POST("v1/wangJiPay")
    Observable<BaseBean> wangJiPay(@Body RequestBody body);

    /**
     * Shop banner images; a GET with no parameters.
     */
    @GET("v1/storeImage")
    Observable<BaseBean<List<ShopBannerBean>>> storeImage();

    /**
     * Search results reuse ShopAllBean.NewBean, the class nested in the payload type of index.
     */
    @POST("v1/storeSearch")
    Observable<BaseBean<List<ShopAllBean.NewBean>>> storeSearch(@Body RequestBody body);

    /**
     * Goods orders come back as AllBean elements.
     */
    @POST("v1/goodsOrder")
    Observable<BaseBean<List<AllBean>>> goodsOrder(@Body RequestBody body);

    @POST("v1/quGoodsOrder")
    Observable<BaseBean> quGoodsOrder(@Body RequestBody body);

    @POST("v1/orderPingj")
    Observable<BaseBean> orderPingj(@Body RequestBody body);

    @POST("v1/takeDelivery")
    Observable<BaseBean> takeDelivery(@Body RequestBody body);

    @Multipart
    @POST("v1/uploadImage")
    Observable<BaseBean> uploadImage(@PartMap Map<String,RequestBody> params);

    /**
     * Address writes from here to delAddress each return a raw envelope; ids and fields travel in
     * the body.
     */
    @POST("v1/addAddress")
    Observable<BaseBean> addAddress(@Body RequestBody body);

    @POST("v1/editAddress")
    Observable<BaseBean> editAddress(@Body RequestBody body);

    @POST("v1/addressMo")
    Observable<BaseBean> addressMo(@Body RequestBody body);

    @POST("v1/delAddress")
    Observable<BaseBean> delAddress(@Body RequestBody body);

    /**
     * Another POST with no parameter, so its body is empty; provinces come back as ProvinceBean
     * elements.
     */
    @POST("v1/city")
    Observable<BaseBean<List<ProvinceBean>>> city();

    /**
     * Cities are requested with a body and return CityMsgBean elements.
     */
    @POST("v1/citys")
    Observable<BaseBean<List<CityMsgBean>>> citys(@Body RequestBody body);

    /**
     * Message list as InfoBean elements; delInformation removes entries chosen in its body.
     */
    @POST("v1/information")
    Observable<BaseBean<List<InfoBean>>> information(@Body RequestBody body);

    @POST("v1/delInformation")
    Observable<BaseBean> delInformation(@Body RequestBody body);

    @POST("v1/delOrder")
    Observable<BaseBean> delOrder(@Body RequestBody body);

// =========================================================== 支付 =================

    @POST("v1/isBangAlindWei")
    Observable<BaseBean<BindBean>> isBangAlindWei(@Body RequestBody body);

    /**
     * The path keeps its capital S while the method name starts lowercase; Retrofit sends the path
     * exactly as written.
     */
    @POST("v1/ShoppingTrolleyList")
    Observable<BaseBean<List<ShopCarBean>>> shoppingTrolleyList(@Body RequestBody body);

    @POST("v1/delShoppingTrolley")
    Observable<BaseBean> delShoppingTrolley(@Body RequestBody body);

    /**
     * Returns a single VirtualBean; its list counterpart returns RecoardBean elements.
     */
    @POST("v1/getVirtual")
    Observable<BaseBean<VirtualBean>> getVirtual(@Body RequestBody body);

    @POST("v1/virtualList")
    Observable<BaseBean<List<RecoardBean>>> virtualList(@Body RequestBody body);

    /**
     * Paths under Login/ rather than v1/ still resolve against the same base URL, only with a
     * different prefix.
     */
    @POST("Login/WechatPay")
    Observable<BaseBean<WeiXinBean>> weixinPay(@Body RequestBody body);

    /**
     * Returns a raw envelope, unlike the two WechatPay calls that deserialize WeiXinBean.
     */
    @POST("Login/ios_payall")
    Observable<BaseBean> ios_payall(@Body RequestBody body);

    /**
     * Same WeiXinBean payload as weixinPay, at a different path.
     */
    @POST("Login/WechatPayall")
    Observable<BaseBean<WeiXinBean>> wechatPayall(@Body RequestBody body);

    @POST("v1/quOrder")
    Observable<BaseBean> quOrder(@Body RequestBody body);

    @POST("v1/myCollectGoods")
    Observable<BaseBean<List<ShopBean>>> myCollectGoods(@Body RequestBody body);

    /**
     * Declared with the same ShopBean element type as myCollectGoods.
     */
    @POST("v1/myCollectVideo")
    Observable<BaseBean<List<ShopBean>>> myCollectVideo(@Body RequestBody body);

    /**
     * Collected schools reuse OzBean, the element type of mearInst and selectInst.
     */
    @POST("v1/myCollectSchool")
    Observable<BaseBean<List<OzBean>>> myCollectSchool(@Body RequestBody body);

    /**
     * One delete call for collected items; what to remove is named in the body.
     */
    @POST("v1/deleteMyCollect")
    Observable<BaseBean> deleteMyCollect(@Body RequestBody body);

    /**
     * 提醒发货
     */
    @POST("v1/tiDeliver")
    Observable<BaseBean> tiDeliver(@Body RequestBody body);

}
