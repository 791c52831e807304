/*
 * Declares the backend's REST endpoints as Retrofit methods, each returning a Call that resolves
 * its relative path against the base URL given to ServiceGenerator.generate and decodes the JSON
 * into the named response type. Reads are GETs that put ids, paging and category filters into path
 * segments. Writes use form fields, multipart parts or a part map. Market items are removed or
 * edited with a password carried in the path or the body.
 */
package appfor.city.classes.api;

import appfor.city.classes.objects.response.ContactResponse;
import appfor.city.classes.objects.response.ItemListResponse;
import appfor.city.classes.objects.response.ItemResponse;
import appfor.city.classes.objects.response.MainScreenResponse;
import appfor.city.classes.objects.response.PartnerResponse;
import appfor.city.classes.objects.response.ResponseObject;
import appfor.city.classes.objects.response.TextResponse;
import appfor.city.classes.objects.response.WeatherListResponse;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;

public interface IApiMethods {

    @GET("general/main_screen")
    Call<MainScreenResponse> mainScreen();

    /**
     * Detail endpoints take a numeric id as one path segment and decode into ItemResponse.
     */
    @GET("poll/detail/{id}")
    Call<ItemResponse> pollDetail(@Path("id") int id);

    @GET("cms/detail/{id}")
    Call<ItemResponse> cms(@Path("id") int id);

    @GET("topLocality/detail/{id}")
    Call<ItemResponse> topLocalityDetail(@Path("id") int id);

    @GET("news/detail/{id}")
    Call<ItemResponse> newsDetail(@Path("id") int id);

    @GET("publishing/detail/{id}")
    Call<ItemResponse> publishingDetail(@Path("id") int id);

    @GET("place/detail/{id}")
    Call<ItemResponse> placeDetail(@Path("id") int id);

    @GET("contact/detail")
    Call<ContactResponse> contact();

    @GET("weather/items")
    Call<WeatherListResponse> weather();

    /**
     * idApp is a String segment; Retrofit URL-encodes path values, so a '/' inside it is sent
     * escaped rather than adding a segment.
     */
    @GET("general/partner_from_id_app/{idApp}")
    Call<PartnerResponse> partner(@Path("idApp") String id);

    /**
     * Paged lists put limit before offset in the path, so topNews(10, 20) requests news/top/10/20.
     */
    @GET("news/top/{limit}/{offset}")
    Call<ItemListResponse> topNews(@Path("limit") int limit, @Path("offset") int offset);

    @GET("notification/timeline")
    Call<ItemListResponse> timeline();

    /**
     * idCategory is an int here and in most lists, but a String for publishing and events.
     */
    @GET("news/items/{limit}/{offset}/{idCategory}")
    Call<ItemListResponse> news(@Path("limit") int limit, @Path("offset") int offset, @Path("idCategory") int idCategory);

    @GET("publishing/items/{limit}/{offset}/{idCategory}")
    Call<ItemListResponse> publishing(@Path("limit") int limit, @Path("offset") int offset, @Path("idCategory") String idCategory);

    @GET("publishing/categories")
    Call<ItemListResponse> publishingCategories();

    @GET("place/items/{limit}/{offset}/{idCategory}")
    Call<ItemListResponse> places(@Path("limit") int limit, @Path("offset") int offset, @Path("idCategory") int idCategory);

    @GET("spot/items/{limit}/{offset}/{idCategory}")
    Call<ItemListResponse> spots(@Path("limit") int limit, @Path("offset") int offset, @Path("idCategory") int idCategory);

    @GET("spot/detail/{id}")
    Call<ItemResponse> spotDetail(@Path("id") int id);

    @GET("motion/items/{limit}/{offset}")
    Call<ItemListResponse> motions(@Path("limit") int limit, @Path("offset") int offset);

    @GET("topLocality/items/{limit}/{offset}/{idCategory}")
    Call<ItemListResponse> topLocalities(@Path("limit") int limit, @Path("offset") int offset, @Path("idCategory") int idCategory);

    @GET("gallery/items/{limit}/{offset}")
    Call<ItemListResponse> galleries(@Path("limit") int limit, @Path("offset") int offset);

    @GET("gallery/detail/{id}")
    Call<ItemResponse> gallery(@Path("id") int id);

    @GET("poll/items/{limit}/{offset}/{idCategory}")
    Call<ItemListResponse> polls(@Path("limit") int limit, @Path("offset") int offset, @Path("idCategory") int idCategory);

    @GET("map/items/{limit}/{offset}/{idCategory}")
    Call<ItemListResponse> maps(@Path("limit") int limit, @Path("offset") int offset, @Path("idCategory") int idCategory);

    @GET("partners/items")
    Call<ItemListResponse> partners();

    @GET("city/items/{limit}/{offset}/{idCategory}")
    Call<ItemListResponse> cities(@Path("limit") int limit, @Path("offset") int offset, @Path("idCategory") int idCategory);

    @GET("city/detail/{id}")
    Call<ItemResponse> cityDetail(@Path("id") int id);

    @GET("event/detail/{id}")
    Call<ItemResponse> eventDetail(@Path("id") int id);

    @GET("content/detail/{id}")
    Call<ItemResponse> contentDetail(@Path("id") int id);

    @GET("guide/detail/{id}")
    Call<ItemResponse> guideDetail(@Path("id") int id);

    @GET("guide/items/{limit}/{offset}/{idCategory}")
    Call<ItemListResponse> guides(@Path("limit") int limit, @Path("offset") int offset, @Path("idCategory") int idCategory);

    @GET("market/categories")
    Call<ItemListResponse> marketCategories();

    @GET("market/items/{limit}/{offset}/{idCategory}")
    Call<ItemListResponse> marketItems(@Path("limit") int limit, @Path("offset") int offset, @Path("idCategory") int idCategory);

    /**
     * The category group is fixed in the path, so this takes no arguments.
     */
    @GET("category/items/app_menu_module_event")
    Call<ItemListResponse> eventCategories();

    @GET("market/item/{id}")
    Call<ItemResponse> marketItem(@Path("id") int id);

    @DELETE("market/remove/{id}/{password}")
    Call<ItemResponse> marketRemove(@Path("password") String pswd, @Path("id") int id);

    @GET("esc/consumer_countries")
    Call<ItemListResponse> escConsumerCountries();

    @GET("esc/compliant_steps")
    Call<ItemListResponse> escCompliantStepZero();

    @GET("esc/trader_countries")
    Call<ItemListResponse> escTraderCountries();

    @GET("esc/payment_methods")
    Call<ItemListResponse> escPaymentMethods();

    @GET("esc/selling_methods")
    Call<ItemListResponse> escSellingMethods();

    /**
     * date is sent as given, as the segment ahead of the paging values.
     */
    @GET("event/items/{date}/{limit}/{offset}/{idCategory}")
    Call<ItemListResponse> events(@Path("date") String date, @Path("limit") int limit, @Path("offset") int offset, @Path("idCategory") String idCategory);

    @GET("report/groups")
    Call<ItemListResponse> reportGroups();

    @Multipart
    @POST("customContent/send")
    Call<ResponseObject> sendCustomContent(@Part("title") RequestBody title, @Part("content") RequestBody desc,
                                           @Part("type") RequestBody type, @Part("date_start") RequestBody dateStart,
                                           @Part("date_end") RequestBody dateEnd, @Part("author") RequestBody author,
                                           @Part MultipartBody.Part image);

    /**
     * motion_code travels as another text part beside the contact details, the location and the
     * image.
     */
    @Multipart
    @POST("motion/send_with_code")
    Call<ResponseObject> sendMotions(@Part("motion_title") RequestBody title, @Part("motion_name") RequestBody name,
                                        @Part("motion_email") RequestBody email, @Part("motion_desc") RequestBody desc,
                                        @Part("motion_phone") RequestBody phone, @Part("motion_latitude") RequestBody lat,
                                        @Part("motion_longitude") RequestBody lng, @Part("motion_code") RequestBody code,
                                        @Part MultipartBody.Part image);

    @FormUrlEncoded
    @POST("motion/send_sms_code")
    Call<TextResponse> sendSmsCode(@Field("phone") String phone);

    @FormUrlEncoded
    @POST("poll/send_sms_code")
    Call<TextResponse> sendSmsCodePoll(@Field("phone") String phone);

    /**
     * files is a list of parts that each name themselves, so any number of attachments go in one
     * request.
     */
    @Multipart
    @POST("esc/process_question")
    Call<TextResponse> sendEscQuestion
            (@Part("firstname") RequestBody name, @Part("namesurname") RequestBody surname,
             @Part("email") RequestBody email, @Part("description") RequestBody question,
             @Part("phone") RequestBody phone, @Part("city") RequestBody city,
             @Part("zip") RequestBody zip, @Part("address") RequestBody address,
             @Part("country") RequestBody country, @Part List<MultipartBody.Part> files);

    /**
     * Each map key becomes a part name, so the caller chooses the complaint fields at run time.
     */
    @Multipart
    @POST("esc/process_compliant")
    Call<TextResponse> sendEscCompliant(@PartMap Map<String, RequestBody> params, @Part List<MultipartBody.Part> files);

    /**
     * The int group id is sent as its decimal text among the form fields.
     */
    @FormUrlEncoded
    @POST("report/send")
    Call<ResponseObject> reportSend(@Field("report_id_group") int idReportGroup, @Field("report_email") String mail,
                                    @Field("report_name") String name, @Field("report_message") String message);

    /**
     * All market fields, price included, are sent as strings, with code in the same form body.
     */
    @FormUrlEncoded
    @POST("market/add")
    Call<ItemResponse> sendMarket(@Field("market_item_title") String title, @Field("market_item_contact_name") String contactName,
                                  @Field("market_item_email") String contactMail, @Field("market_item_description") String desc,
                                  @Field("market_item_contact_phone") String contactTel, @Field("market_item_price") String price,
                                  @Field("market_item_password") String password, @Field("code") String code);

    /**
     * A PUT with a form body: id goes in the path, while the password travels as "password" rather
     * than market_item_password.
     */
    @FormUrlEncoded
    @PUT("market/edit/{id}")
    Call<ItemResponse> editMarket(@Path("id") int id, @Field("market_item_title") String title,
                                  @Field("market_item_contact_name") String contactName,
                                  @Field("market_item_email") String contactMail, @Field("market_item_description") String desc,
                                  @Field("market_item_contact_phone") String contactTel, @Field("market_item_price") String price,
                                  @Field("password") String password);

    /**
     * The item id is sent as a text part, so the caller wraps it in a RequestBody.
     */
    @Multipart
    @POST("market/add_image")
    Call<ResponseObject> addMarketImage(@Part("market_item_id") RequestBody id, @Part MultipartBody.Part image);

    /**
     * Path order is id, password, image id, and the arguments bind by name.
     */
    @DELETE("market/remove_image/{id}/{password}/{idImage}")
    Call<ResponseObject> removeImage(@Path("id") int id, @Path("password") String pswd, @Path("idImage") int idImage);


    /**
     * id is a path segment while the password is a form field.
     */
    @FormUrlEncoded
    @POST("market/check_password/{id}")
    Call<ItemResponse> checkPassword(@Field("password") String password, @Path("id") int id);

    @FormUrlEncoded
    @POST("market/show_contacts/{id}")
    Call<ItemResponse> marketShowContact(@Path("id") int id, @Field("code") String code);

    /**
     * pollVote is overloaded: with a phone and SMS code it posts to vote_sms, and with only the id
     * it posts to vote_without_sms.
     */
    @FormUrlEncoded
    @POST("poll/vote_sms")
    Call<ResponseObject> pollVote(@Field("id") int id, @Field("phone") String phone, @Field("sms_code") String code);

    @FormUrlEncoded
    @POST("poll/vote_without_sms")
    Call<ResponseObject> pollVote(@Field("id") int id);

    /**
     * Posts the messaging token as a single form field.
     */
    @FormUrlEncoded
    @POST("general/firebase_send")
    Call<ResponseObject> saveToken(@Field("token") String token);

    @FormUrlEncoded
    @POST("market/send_sms_code")
    Call<TextResponse> marketSendSms(@Field("phone") String phone);
}
