/*
 * Exercises the login screen against the local server: email login, registering, and the form's
 * modes and refusals. openLogin starts from the main screen's drawer and builds LoginActivity from
 * the intent the drawer started. It keeps both activities so a result can be handed back to main.
 * submit waits for one of two outcomes: the screen finishing or the form coming back. form() turns
 * the visible controls and the submit text into one string, so each mode is checked by a single
 * comparison. Stored user data is read back through Prefs.
 */
package com.privira.dramakoreasubtitleindonesia

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.google.android.material.navigation.NavigationView
import com.privira.dramakoreasubtitleindonesia.Activity.LoginActivity
import com.privira.dramakoreasubtitleindonesia.Activity.MainActivity
import com.privira.dramakoreasubtitleindonesia.Helper.Prefs
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.URL
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger

@RunWith(RobolectricTestRunner::class)
class LoginTest : AppTest() {
    private val prefs = Prefs(RuntimeEnvironment.getApplication())
    private lateinit var main: MainActivity
    private lateinit var login: LoginActivity
    /**
     * form() output in login mode: edPassword, btnDaftar and btnReset visible, and the submit
     * button reads Login. edEmail is not in form()'s id list, so it never appears.
     */
    private val LOGIN = "edPassword btnDaftar btnReset | Login"

    /** Drawer "Sign in" on the main screen opens the login screen. */
    private fun openLogin() {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<NavigationView>(R.id.nav_view)!!.menu.performIdentifierAction(R.id.nav_signin, 0)
        // Sign in starts an activity for result; building LoginActivity from that intent lets
        // receiveResult later match login.intent to main's request.
        login = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(main).nextStartedActivityForResult.intent).setup().get()
    }

    private fun type(id: Int, text: String) = login.findViewById<TextView>(id)!!.setText(text)
    private fun click(id: Int) = login.findViewById<View>(id)!!.performClick()
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id)!!.text.toString()

    /** Submits and waits for the server's answer: the screen closes or the form comes back. */
    private fun submit() {
        click(R.id.btnSubmit)
        // lyLogin visible again means the request ended without closing the screen, as on a
        // refusal.
        waitFor("answer") { login.isFinishing || login.findViewById<View>(R.id.lyLogin)!!.visibility == View.VISIBLE }
    }

    /** What the form shows: the visible fields and buttons, then the submit button's text. */
    private fun form() = listOf(R.id.edName, R.id.edPassword, R.id.btnDaftar, R.id.btnReset, R.id.btnBack)
        .filter { login.findViewById<View>(it)!!.visibility == View.VISIBLE }
        .joinToString(" ") { login.resources.getResourceEntryName(it) } + " | " + text(login, R.id.btnSubmit)

    @Test
    fun emailLoginStoresTheServersUserAndRefreshesTheHeader() {
        val log = StringBuilder()
        // The handler collects every record sent to the logger named after OkHttpClient while the
        // login runs.
        val okhttp = Logger.getLogger(OkHttpClient::class.java.name)
        val handler = object : Handler() {
            override fun publish(r: LogRecord) { log.appendLine(r.message) }
            override fun flush() {}
            override fun close() {}
        }
        okhttp.addHandler(handler)
        openLogin()
        type(R.id.edEmail, "demo@example.com")
        type(R.id.edPassword, "demo1234")
        submit()
        // Removed right after the request; loggers are process-wide, so it would otherwise keep
        // collecting in later tests.
        okhttp.removeHandler(handler)
        // The call is logged; the password and the server's token are not.
        assertTrue(log.contains("--> POST"))
        assertFalse(log.contains("demo1234") || log.contains("demo-token"))
        assertTrue(login.isFinishing)
        assertEquals("Login successful", ShadowToast.getTextOfLatestToast())
        // The name and photo URL were never typed, so they come from the server's answer.
        assertEquals(listOf("demo-token", "demo@example.com", "Demo User", "http://127.0.0.1/u/demo.png"),
            listOf(prefs.token, prefs.email, prefs.displayName, prefs.photoUrl))

        // Main refreshes the header even for RESULT_CANCELED, the result sent back here.
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_CANCELED, null)
        assertEquals("Demo User", text(main, R.id.nav_header_title))
        assertEquals("demo@example.com", text(main, R.id.nav_header_subtitle))
    }

    @Test
    fun registerStoresTheServersTokenAndTheTypedUser() {
        openLogin()
        // Daftar switches the form to register mode, which shows edName.
        click(R.id.btnDaftar)
        type(R.id.edName, "Sari")
        type(R.id.edEmail, "sari@example.com")
        type(R.id.edPassword, "rahasia")
        submit()
        assertTrue(login.isFinishing)
        assertEquals(listOf("sari@example.com", "Sari"), listOf(prefs.email, prefs.displayName))
        // the stored token is the one the server now holds for this user
        val c = URL("http://127.0.0.1:${server.port}/api/user/login").openConnection()
        // Logs in with the same credentials over plain HTTP: api_key header and a form-encoded
        // body in which the @ of the email is percent-encoded.
        c.setRequestProperty("api_key", "local-dev-key")
        c.doOutput = true
        c.getOutputStream().use { it.write("email=sari%40example.com&password=rahasia".toByteArray()) }
        // The login answer carries the same token the app stored when registering.
        assertTrue(c.getInputStream().reader().readText().contains("\"token\":\"${prefs.token}\""))
    }

    @Test
    fun modesAndRefusalsKeepTheForm() {
        openLogin()
        assertEquals(LOGIN, form())

        type(R.id.edEmail, "demo@example.com")
        // A wrong password is refused; the form stays in login mode and no token is stored.
        type(R.id.edPassword, "wrong")
        submit()
        assertEquals("Wrong email or password", ShadowToast.getTextOfLatestToast())
        assertEquals(LOGIN, form())
        assertEquals(null, prefs.token)

        click(R.id.btnReset)
        // Reset mode shows only the back button among the listed controls, and submit reads Reset
        // Password.
        assertEquals("btnBack | Reset Password", form())
        // The email typed earlier is still in its field, so the reset uses it.
        submit()
        assertEquals("Password reset requested for demo@example.com (the stand-in sends no mail)", ShadowToast.getTextOfLatestToast())
        assertEquals("btnBack | Reset Password", form())
        click(R.id.btnBack)
        assertEquals(LOGIN, form())

        click(R.id.btnDaftar)
        assertEquals("edName edPassword btnBack | Daftar", form())
        type(R.id.edName, "Lagi")
        // Registering an email that already exists is refused and keeps register mode.
        submit()
        assertEquals("Email demo@example.com is already registered", ShadowToast.getTextOfLatestToast())
        assertEquals("edName edPassword btnBack | Daftar", form())
        click(R.id.btnBack)
        assertEquals(LOGIN, form())
        // None of the refusals closed the screen.
        assertTrue(!login.isFinishing)

        // checkActivities(true) makes Robolectric throw when an activity not declared in the
        // manifest is started.
        shadowOf(login.application).checkActivities(true) // the sign-in screen must be declared
        click(R.id.btnSigninGoogle)
        val google = shadowOf(login).nextStartedActivityForResult
        // Google sign-in is started for result with the screen's RC_SIGN_IN code.
        assertEquals(login.RC_SIGN_IN, google.requestCode)
        assertTrue(google.intent != null)
    }
}
