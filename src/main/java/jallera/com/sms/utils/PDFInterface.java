package jallera.com.sms.utils;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/** Multipart upload of one file (with its name) to the base URL the caller's Retrofit is built with. */
public interface PDFInterface {
    /**
     * "." posts to the base URL itself. Retrofit requires that base URL to end with "/".
     */
    @Multipart
    @POST(".")
    Call<String> uploadImage(@Part MultipartBody.Part file, @Part("filename") RequestBody filename);
}
