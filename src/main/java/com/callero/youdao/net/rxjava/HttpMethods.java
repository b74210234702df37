/*
 * Wraps one Retrofit client so that a screen can start any backend request with a single call and
 * a Subscriber. getInstance builds the client once. Each request method asks the shared APIService
 * for an Observable and passes it, with the subscriber, to toSubscribe, which sets the threads and
 * starts the request at once. Requests run side by side, each with its own subscription, and
 * nothing here keeps results or subscriptions. The reply type of each call is fixed by the
 * subscriber's type parameter, which the compiler requires to match the Observable type APIService
 * declares.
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

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * One place for every request: each method subscribes the caller's subscriber to the
 * APIService call of the same name, on an io thread, with the reply on the main thread.
 * The reply reaches the caller whole; callers test its error code themselves.
 */
public class HttpMethods {

    /**
     * The backend's address; the system property youdao.baseUrl points it elsewhere
     * (the tests and the start use the local stand-in).
     */
    public static final String BASE_URL = System.getProperty("youdao.baseUrl", "http://api.example/");

    /**
     * Seconds. It is used only as the connect timeout, so a reply that is slow after connecting is
     * bounded by the OkHttp builder's default read timeout.
     */
    private static final int DEFAULT_TIMEOUT = 10;

    /**
     * Created on the first getInstance call and then shared by every caller.
     */
    private static HttpMethods instance;

    /**
     * Retrofit proxy for the endpoint interface. It is built once and reused by every request
     * method, so all requests share one OkHttp client and its connection pool.
     */
    private final APIService apiService;

    /**
     * Private, so getInstance is the only way in. BASE_URL is a static final read when the class
     * initialises, so setting youdao.baseUrl later does not move a client. A property value whose
     * path does not end in a slash makes Retrofit's baseUrl throw IllegalArgumentException here.
     * The Gson converter decodes each body into the declared bean type, and the RxJava adapter
     * lets APIService methods return Observables that send the call when subscribed.
     */
    private HttpMethods() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(BASE_URL)
                .build();
        apiService = retrofit.create(APIService.class);
    }

    /**
     * synchronized makes two threads racing on the first call share one instance. If the
     * constructor throws, instance stays null and the next call tries again.
     */
    public static synchronized HttpMethods getInstance() {
        if (instance == null) {
            instance = new HttpMethods();
        }
        return instance;
    }

    /**
     * RxJava runs s.onStart on the thread that calls this, before any scheduling. The HTTP call
     * then runs on an io worker, and the cancel that unsubscribing triggers also runs there, off
     * the caller's thread. onNext, onError and onCompleted arrive on the main thread, so
     * subscribers may touch views. A lost connection, a timeout, a non-2xx HTTP status or a body
     * Gson cannot parse goes to onError. A 2xx reply whose error field is not 0 still arrives in
     * onNext. The returned Subscription is dropped, so callers cancel through their own
     * subscriber.
     */
    private <T> void toSubscribe(Observable<T> o, Subscriber<T> s) {
        o.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s);
    }

    /**
     * Sends client_id and secret. The subscriber takes the raw BaseBean, so the caller reads
     * access_token and expires from the envelope, not from data.
     */
    public void accessToken(Subscriber<BaseBean> subscriber, String client_id, String secret) {
        toSubscribe(apiService.accessToken(client_id, secret), subscriber);
    }

    /**
     * Sends no body; the reply's data decodes into a TokenBean.
     */
    public void token(Subscriber<BaseBean<TokenBean>> subscriber) {
        toSubscribe(apiService.token(), subscriber);
    }

    /**
     * Calls with a raw BaseBean subscriber, such as this one, give callers the error code and
     * message; data is not decoded into any app bean.
     */
    public void register(Subscriber<BaseBean> subscriber, RequestBody body) {
        toSubscribe(apiService.register(body), subscriber);
    }

    /**
     * Passes client_id and secret alongside the caller's body. The reply's data decodes into a
     * LoginBean.
     */
    public void userlogin(Subscriber<BaseBean<LoginBean>> subscriber, RequestBody body, String client_id, String secret) {
        toSubscribe(apiService.userlogin(body, client_id, secret), subscriber);
    }

    public void forgetPassword(Subscriber<BaseBean> subscriber, RequestBody body) {
        toSubscribe(apiService.forgetPassword(body), subscriber);
    }

    public void callBack(Subscriber<BaseBean> subscriber, RequestBody body) {
        toSubscribe(apiService.callBack(body), subscriber);
    }

    public void pasendCode(Subscriber<BaseBean> subscriber, RequestBody body) {
        toSubscribe(apiService.pasendCode(body), subscriber);
    }

    /**
     * Like token, getIndexArticle, indexVideo, broadcast, gradeList, storeImage and city, this
     * call takes only a subscriber and sends no body.
     */
    public void silder(Subscriber<BaseBean<List<BannerBean>>> subscriber) {
        toSubscribe(apiService.silder(), subscriber);
    }

    /**
     * getArticle, myAnswer and myArticle decode into the same List<ForumBean> type as this call.
     */
    public void getIndexArticle(Subscriber<BaseBean<List<ForumBean>>> subscriber) {
        toSubscribe(apiService.getIndexArticle(), subscriber);
    }

    public void indexVideo(Subscriber<BaseBean<List<VideoBean>>> subscriber) {
        toSubscribe(apiService.indexVideo(), subscriber);
    }

    public void broadcast(Subscriber<BaseBean<List<BroadcastBean>>> subscriber) {
        toSubscribe(apiService.broadcast(), subscriber);
    }

    /**
     * The data is a single ShopAllBean, whose nested NewBean is also the element type of
     * storeSearch's list.
     */
    public void index(Subscriber<BaseBean<ShopAllBean>> subscriber, RequestBody body) {
        toSubscribe(apiService.index(body), subscriber);
    }

    public void getArticle(Subscriber<BaseBean<List<ForumBean>>> subscriber, RequestBody body) {
        toSubscribe(apiService.getArticle(body), subscriber);
    }

    public void myAnswer(Subscriber<BaseBean<List<ForumBean>>> subscriber, RequestBody body) {
        toSubscribe(apiService.myAnswer(body), subscriber);
    }

    public void myArticle(Subscriber<BaseBean<List<ForumBean>>> subscriber, RequestBody body) {
        toSubscribe(apiService.myArticle(body), subscriber);
    }

    public void myCollectArticle(Subscriber<BaseBean<List<CollForumBean>>> subscriber, RequestBody body) {
        toSubscribe(apiService.myCollectArticle(body), subscriber);
    }

    public void video(Subscriber<BaseBean<List<VideoBean>>> subscriber, RequestBody body) {
        toSubscribe(apiService.video(body), subscriber);
    }

    public void videoCollect(Subscriber<BaseBean> subscriber, RequestBody body) {
        toSubscribe(apiService.videoCollect(body), subscriber);
    }

    public void yaoList(Subscriber<BaseBean<YaoBean>> subscriber, RequestBody body) {
        toSubscribe(apiService.yaoList(body), subscriber);
    }

    public void yaoQingList(Subscriber<BaseBean<List<DetailBean>>> subscriber, RequestBody body) {
        toSubscribe(apiService.yaoQingList(body), subscriber);
    }

    public void gradeList(Subscriber<BaseBean<List<GradeBean>>> subscriber) {
        toSubscribe(apiService.gradeList(), subscriber);
    }

    public void getYu(Subscriber<BaseBean<PriceBean>> subscriber, RequestBody body) {
        toSubscribe(apiService.getYu(body), subscriber);
    }

    public void paymentDetails(Subscriber<BaseBean<List<WalletDetailBean>>> subscriber, RequestBody body) {
        toSubscribe(apiService.paymentDetails(body), subscriber);
    }

    public void yaoTiList(Subscriber<BaseBean<List<TichengBean>>> subscriber, RequestBody body) {
        toSubscribe(apiService.yaoTiList(body), subscriber);
    }

    public void yaoqing(Subscriber<BaseBean<YaoMsgBean>> subscriber, RequestBody body) {
        toSubscribe(apiService.yaoqing(body), subscriber);
    }

    public void tiXianJiLu(Subscriber<BaseBean> subscriber, RequestBody body) {
        toSubscribe(apiService.tiXianJiLu(body), subscriber);
    }

    /**
     * mearInst, selectInst and myCollectSchool all decode into List<OzBean>.
     */
    public void mearInst(Subscriber<BaseBean<List<OzBean>>> subscriber, RequestBody body) {
        toSubscribe(apiService.mearInst(body), subscriber);
    }

    public void add(Subscriber<BaseBean> subscriber, RequestBody body) {
        toSubscribe(apiService.add(body), subscriber);
    }

    public void selectInst(Subscriber<BaseBean<List<OzBean>>> subscriber, RequestBody body) {
        toSubscribe(apiService.selectInst(body), subscriber);
    }

    public void Recharge(Subscriber<BaseBean<RechargeBean>> subscriber, RequestBody body) {
        toSubscribe(apiService.Recharge(body), subscriber);
    }

    public void WeiBean(Subscriber<BaseBean<WeiBean>> subscriber, RequestBody body) {
        toSubscribe(apiService.WeiBean(body), subscriber);
    }

    public void xueOrder(Subscriber<BaseBean<List<OrderBean>>> subscriber, RequestBody body) {
        toSubscribe(apiService.xueOrder(body), subscriber);
    }

    public void delStudyOrder(Subscriber<BaseBean> subscriber, RequestBody body) {
        toSubscribe(apiService.delStudyOrder(body), subscriber);
    }

    public void studyPing(Subscriber<BaseBean> subscriber, RequestBody body) {
        toSubscribe(apiService.studyPing(body), subscriber);
    }

    public void tousu(Subscriber<BaseBean> subscriber, RequestBody body) {
        toSubscribe(apiService.tousu(body), subscriber);
    }

    /**
     * The data decodes into a UserBean, whose grade_id arrives as a string.
     */
    public void myData(Subscriber<BaseBean<UserBean>> subscriber, RequestBody body) {
        toSubscribe(apiService.myData(body), subscriber);
    }

    public void addressList(Subscriber<BaseBean<List<AddrBean>>> subscriber, RequestBody body) {
        toSubscribe(apiService.addressList(body), subscriber);
    }

    public void updateLogo(Subscriber<BaseBean> subscriber, RequestBody body) {
        toSubscribe(apiService.updateLogo(body), subscriber);
    }

    public void updatePhone(Subscriber<BaseBean> subscriber, RequestBody body) {
        toSubscribe(apiService.updatePhone(body), subscriber);
    }

    public void updatePassword(Subscriber<BaseBean> subscriber, RequestBody body) {
        toSubscribe(apiService.updatePassword(body), subscriber);
    }

    public void updatePay(Subscriber<BaseBean> subscriber, RequestBody body) {
        toSubscribe(apiService.updatePay(body), subscriber);
    }

    public void updateMyGrade(Subscriber<BaseBean> subscriber, RequestBody body) {
        toSubscribe(apiService.updateMyGrade(body), subscriber);
    }

    public void updateMyName(Subscriber<BaseBean> subscriber, RequestBody body) {
        toSubscribe(apiService.updateMyName(body), subscriber);
    }

    public void updateMySex(Subscriber<BaseBean> subscriber, RequestBody body) {
        toSubscribe(apiService.updateMySex(body), subscriber);
    }

    public void gradeSelect(Subscriber<BaseBean> subscriber, RequestBody body) {
        toSubscribe(apiService.gradeSelect(body), subscriber);
    }

    public void myDa(Subscriber<BaseBean<MeBean>> subscriber, RequestBody body) {
        toSubscribe(apiService.myDa(body), subscriber);
    }

    public void boundAli(Subscriber<BaseBean> subscriber, RequestBody body) {
        toSubscribe(apiService.boundAli(body), subscriber);
    }

    public void wangJiPay(Subscriber<BaseBean> subscriber, RequestBody body) {
        toSubscribe(apiService.wangJiPay(body), subscriber);
    }

    public void storeImage(Subscriber<BaseBean<List<ShopBannerBean>>> subscriber) {
        toSubscribe(apiService.storeImage(), subscriber);
    }

    /**
     * Each element is the nested ShopAllBean.NewBean type.
     */
    public void storeSearch(Subscriber<BaseBean<List<ShopAllBean.NewBean>>> subscriber, RequestBody body) {
        toSubscribe(apiService.storeSearch(body), subscriber);
    }

    public void goodsOrder(Subscriber<BaseBean<List<AllBean>>> subscriber, RequestBody body) {
        toSubscribe(apiService.goodsOrder(body), subscriber);
    }

    public void quGoodsOrder(Subscriber<BaseBean> subscriber, RequestBody body) {
        toSubscribe(apiService.quGoodsOrder(body), subscriber);
    }

    public void orderPingj(Subscriber<BaseBean> subscriber, RequestBody body) {
        toSubscribe(apiService.orderPingj(body), subscriber);
    }

    public void takeDelivery(Subscriber<BaseBean> subscriber, RequestBody body) {
        toSubscribe(apiService.takeDelivery(body), subscriber);
    }

    /**
     * Unlike its neighbours, it forwards to apiService.uploadImage and passes the caller's map as
     * given. Per BaseBean, the stored name comes back in code.saveName rather than in data.
     */
    public void uploadFile(Subscriber<BaseBean> subscriber, Map<String,RequestBody> params) {
        toSubscribe(apiService.uploadImage(params), subscriber);
    }

    public void addAddress(Subscriber<BaseBean> subscriber, RequestBody body) {
        toSubscribe(apiService.addAddress(body), subscriber);
    }

    public void editAddress(Subscriber<BaseBean> subscriber, RequestBody body) {
        toSubscribe(apiService.editAddress(body), subscriber);
    }

    public void addressMo(Subscriber<BaseBean> subscriber, RequestBody body) {
        toSubscribe(apiService.addressMo(body), subscriber);
    }

    public void delAddress(Subscriber<BaseBean> subscriber, RequestBody body) {
        toSubscribe(apiService.delAddress(body), subscriber);
    }

    /**
     * Takes no body and returns a province list; citys takes a body and returns CityMsgBean
     * entries.
     */
    public void city(Subscriber<BaseBean<List<ProvinceBean>>> subscriber) {
        toSubscribe(apiService.city(), subscriber);
    }

    public void citys(Subscriber<BaseBean<List<CityMsgBean>>> subscriber, RequestBody body) {
        toSubscribe(apiService.citys(body), subscriber);
    }

    public void information(Subscriber<BaseBean<List<InfoBean>>> subscriber, RequestBody body) {
        toSubscribe(apiService.information(body), subscriber);
    }

    public void delInformation(Subscriber<BaseBean> subscriber, RequestBody body) {
        toSubscribe(apiService.delInformation(body), subscriber);
    }

    public void delOrder(Subscriber<BaseBean> subscriber, RequestBody body) {
        toSubscribe(apiService.delOrder(body), subscriber);
    }

    public void isBangAlindWei(Subscriber<BaseBean<BindBean>> subscriber, RequestBody body) {
        toSubscribe(apiService.isBangAlindWei(body), subscriber);
    }

    public void shoppingTrolleyList(Subscriber<BaseBean<List<ShopCarBean>>> subscriber, RequestBody body) {
        toSubscribe(apiService.shoppingTrolleyList(body), subscriber);
    }

    public void delShoppingTrolley(Subscriber<BaseBean> subscriber, RequestBody body) {
        toSubscribe(apiService.delShoppingTrolley(body), subscriber);
    }

    public void getVirtual(Subscriber<BaseBean<VirtualBean>> subscriber, RequestBody body) {
        toSubscribe(apiService.getVirtual(body), subscriber);
    }

    public void virtualList(Subscriber<BaseBean<List<RecoardBean>>> subscriber, RequestBody body) {
        toSubscribe(apiService.virtualList(body), subscriber);
    }

    public void quOrder(Subscriber<BaseBean> subscriber, RequestBody body) {
        toSubscribe(apiService.quOrder(body), subscriber);
    }

    /**
     * myCollectGoods and myCollectVideo both decode into List<ShopBean>.
     */
    public void myCollectGoods(Subscriber<BaseBean<List<ShopBean>>> subscriber, RequestBody body) {
        toSubscribe(apiService.myCollectGoods(body), subscriber);
    }

    public void myCollectVideo(Subscriber<BaseBean<List<ShopBean>>> subscriber, RequestBody body) {
        toSubscribe(apiService.myCollectVideo(body), subscriber);
    }

    public void myCollectSchool(Subscriber<BaseBean<List<OzBean>>> subscriber, RequestBody body) {
        toSubscribe(apiService.myCollectSchool(body), subscriber);
    }

    public void deleteMyCollect(Subscriber<BaseBean> subscriber, RequestBody body) {
        toSubscribe(apiService.deleteMyCollect(body), subscriber);
    }

    public void tiDeliver(Subscriber<BaseBean> subscriber, RequestBody body) {
        toSubscribe(apiService.tiDeliver(body), subscriber);
    }
}
