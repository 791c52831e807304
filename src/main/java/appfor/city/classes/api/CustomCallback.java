/*
 * Adapts Retrofit's Callback to two hooks: onSuccess with the parsed body, and onFailure with an
 * HTTP code and a text message. Error bodies are converted into ResponseObject, whose error field
 * becomes the message. Transport failures report code 0 with the exception's message.
 */
package appfor.city.classes.api;

import appfor.city.classes.objects.response.ResponseObject;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;

public abstract class CustomCallback<T> implements Callback<T>{
    public void onResponse(Call<T> call, Response<T> response) {

        if (response.isSuccessful()) {
            onSuccess(response.body());
        } else {
            int code = response.code();
            if(code != 200 && code != 301) {
                // The converter comes from a fresh Retrofit built with no context, no auth and no
                // partner check, so it only supplies the Gson converter for ResponseObject.
                Converter<ResponseBody, ResponseObject> errorConverter =
                        ServiceGenerator.generate("https://backend.example/api/", null, false, false)
                                .responseBodyConverter(ResponseObject.class, new Annotation[0]);
                ResponseObject error;
                // Error parsing
                try {
                    // A missing error body or one that converts to null falls through to the X11
                    // message, while a conversion IOException gives X12; both keep the HTTP code.
                    if (response.errorBody() != null)
                        error = errorConverter.convert(response.errorBody());
                    else
                        error = null;

                    if (error != null) {
                        onFailure(code, error.error);
                    } else {
                        onFailure(code,"Všeobecná chyba API spojenia (KÓD X11) - " + response.message());
                    }
                } catch (IOException ex) {
                    onFailure(code,"Všeobecná chyba API spojenia (KÓD X12) - " + response.message());
                }
            } else {
                // A 301 lands here; Retrofit's body() is null for a non-2xx response, so onSuccess
                // receives null.
                onSuccess(response.body());
            }
        }
    }

    public void onFailure(Call<T> call, Throwable throwable) {
        onFailure(0,"X01 - Chyba spojenia so serverom API - " + throwable.getMessage());
    }

    public abstract void onSuccess(T data);

    public abstract void onFailure(int code, String message);
}
