/*
 * Lets Retrofit service methods return Call<Outcome<T>>. The factory checks each method's return
 * type; when it is a Call wrapping Outcome, it builds an adapter that reports the inner T as the
 * body type to convert. That adapter wraps every raw Call in NetworkResponseCall together with the
 * error mapper. For any other return type the factory gives null, so Retrofit moves on to the next
 * factory.
 */
package bike.donkey.lockkit

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit

class ResultCallAdapter<D>(
    private val responseType: Type,
    private val converter: ErrorMapper
) : CallAdapter<D, Call<Outcome<D>>> {

    /**
     * This is the inner T rather than Outcome<T>, so Retrofit's converters parse the plain
     * response body.
     */
    override fun responseType(): Type = responseType

    override fun adapt(call: Call<D>): Call<Outcome<D>> =
        NetworkResponseCall(call, converter)

    /**
     * Creates a [ResultCallAdapter] for service methods returning Call<Outcome<T>>;
     * other return types are left to other factories.
     */
    class ResultCallAdapterFactory(private val converter: RetrofitErrorMapper) :
        CallAdapter.Factory() {

        override fun get(
            type: Type,
            annotations: Array<Annotation>,
            retrofit: Retrofit
        ): CallAdapter<*, *>? {
            val rawType = getRawType(type)
            if (Call::class.java != rawType) {
                return null
            }
            // For Call<Outcome<Ride>>, rawType is Call, wrappedType is Outcome<Ride> and
            // successBodyType is Ride. A Call with no type argument fails this check with
            // IllegalStateException.
            check(type is ParameterizedType) { "return type must be parameterized as Call<Result<Foo>> or Call<Result<out Foo>>" }
            val wrappedType: Type? = getParameterUpperBound(0, type)
            if (getRawType(wrappedType) != Outcome::class.java) {
                return null
            }
            check(wrappedType is ParameterizedType) { "Response must be parameterized as Result<Foo> or Result<out Foo>" }
            val successBodyType: Type = getParameterUpperBound(0, wrappedType)
            return ResultCallAdapter<Any>(
                successBodyType,
                converter
            )
        }
    }
}
