// The start command: launches the app from its launcher, SplashActivity, under Robolectric with the
// backend stand-in running, lets the splash and the intro run as a user would (tapping "get
// started" through the pages) and prints each screen it reaches with its visible texts, ending on
// the sign-in screen. Run: mvn -B -q test -Dtest=StartApp
import android.app.Activity
import android.os.Looper
import android.provider.Settings
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import backend.BackendStub
import backend.StubWiring
import com.raldevex.cybraum.royality.life.LoginActivity
import com.raldevex.cybraum.royality.life.R
import com.raldevex.cybraum.royality.life.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val server = BackendStub(File("stubs/backend/content.json"))
        StubWiring.pointAppAt(server.start())
        val app = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "start-device")
        var screen: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        show(screen)
        settle(2500)
        while (screen !is LoginActivity) {
            val intent = shadowOf(screen).nextStartedActivity
            if (intent != null) {
                val next = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
                screen = Robolectric.buildActivity(next, intent).setup().get()
                settle(500)
                show(screen)
            } else {
                screen.findViewById<View>(R.id.getstarted)!!.performClick()
                settle(100)
                if (shadowOf(screen).peekNextStartedActivity() == null) show(screen)
            }
        }
        server.stop()
    }

    /** Lets the network and the main looper run for a while. */
    private fun settle(millis: Long) {
        repeat(20) {
            Thread.sleep(25)
            shadowOf(Looper.getMainLooper()).idle()
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    private fun show(screen: Activity) {
        println("== " + screen.javaClass.simpleName)
        texts(screen.window.decorView).forEach { println("   $it") }
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is EditText -> listOf("[" + (view.text.ifEmpty { view.hint ?: "" }) + "]")
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewPager -> (0 until view.childCount).map { view.getChildAt(it) }
            .filter { it.left == view.currentItem * view.width }.flatMap { texts(it) }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
