package ch.abacus.android.abainbox.activities.ess.balance;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Reads byte[] response bodies as the raw bytes, for downloads such as PDF reports. Other types are
 * left to the converter factories added after it.
 */
public class ByteArrayConverterFactory extends Converter.Factory {

    public static ByteArrayConverterFactory create() {
        return new ByteArrayConverterFactory();
    }

    private ByteArrayConverterFactory() {
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (type != byte[].class) {
            return null;
        }
        return new Converter<ResponseBody, byte[]>() {
            @Override
            public byte[] convert(ResponseBody value) throws IOException {
                try {
                    return value.bytes();
                } finally {
                    value.close();
                }
            }
        };
    }
}
