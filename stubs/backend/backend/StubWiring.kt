// Points the app at the backend stand-in, for tests and the start command: APIClient's base URL
// setting for Retrofit, and a Fuel client that sends every Fuel request to the stand-in over
// OkHttp, whatever host the screen set as Fuel's base path. (Fuel's own client streams POST bodies,
// and the JVM's HttpURLConnection then gives no body for a 401.)
package backend

import com.github.kittinunf.fuel.core.Client
import com.github.kittinunf.fuel.core.FuelManager
import com.github.kittinunf.fuel.core.Headers
import com.github.kittinunf.fuel.core.Method
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.requests.DefaultBody
import com.raldevex.cybraum.royality.life.utils.APIClient
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import java.io.ByteArrayInputStream
import java.net.URL

object StubWiring {
    fun pointAppAt(base: String) {
        APIClient.baseUrl = base
        FuelManager.instance.client = StubFuelClient(base)
    }
}

class StubFuelClient(private val base: String) : Client {
    private val http = OkHttpClient()

    override fun executeRequest(request: Request): Response {
        val url = URL(base + request.url.toString().substringAfter("/v2/api/"))
        val type = MediaType.parse(request[Headers.CONTENT_TYPE].lastOrNull() ?: "application/x-www-form-urlencoded")
        val body = if (request.method == Method.GET) null else RequestBody.create(type, request.body.toByteArray())
        val answer = http.newCall(okhttp3.Request.Builder().url(url).method(request.method.value, body).build()).execute()
        val bytes = answer.body()!!.bytes()
        return Response(url, answer.code(), answer.message(), Headers.from(answer.headers().toMultimap()),
            bytes.size.toLong(), DefaultBody.from({ ByteArrayInputStream(bytes) }, { bytes.size.toLong() }))
    }
}
