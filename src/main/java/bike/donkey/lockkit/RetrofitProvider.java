/*
 * Builds a Retrofit instance from a base URL, a Gson builder and an OkHttp client builder, and
 * serves AuthApi implementations from it. Retrofit is created lazily on the first getApi call and
 * reused afterwards. The builders are read only at that moment, so changes made to them later have
 * no effect.
 */
package bike.donkey.lockkit;

import com.google.gson.GsonBuilder;

import kotlin.Lazy;
import kotlin.LazyKt;

import okhttp3.OkHttpClient;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class RetrofitProvider implements ApiProvider {

    @NotNull
    private final String baseUrl;

    @NotNull
    private final GsonBuilder gsonBuilder;

    @NotNull
    private final OkHttpClient.Builder clientBuilder;

    /**
     * Created at most once by buildRetrofit.
     */
    @NotNull
    private final Lazy<Retrofit> retrofit;

    public RetrofitProvider(@NotNull String baseUrl, @NotNull GsonBuilder gsonBuilder, @NotNull OkHttpClient.Builder clientBuilder) {
        this.baseUrl = baseUrl;
        this.gsonBuilder = gsonBuilder;
        this.clientBuilder = clientBuilder;
        this.retrofit = LazyKt.lazy(() -> {
            return buildRetrofit(this);
        });
    }

    /**
     * Decodes responses with Gson. Calls are adapted through ResultCallAdapterFactory, with errors
     * mapped by RetrofitErrorMapper.
     */
    private static final Retrofit buildRetrofit(RetrofitProvider retrofitProvider) {
        return new Retrofit.Builder()
                .baseUrl(retrofitProvider.baseUrl)
                .client(retrofitProvider.clientBuilder.build())
                .addConverterFactory(GsonConverterFactory.create(retrofitProvider.gsonBuilder.create()))
                .addCallAdapterFactory(new ResultCallAdapter.ResultCallAdapterFactory(new RetrofitErrorMapper()))
                .build();
    }

    @Override
    @Nullable
    public Object getApi() {
        // Each call asks the shared Retrofit instance to create an AuthApi implementation.
        return this.retrofit.getValue().create(AuthApi.class);
    }
}
