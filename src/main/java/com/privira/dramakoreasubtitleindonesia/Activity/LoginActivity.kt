/*
 * Hosts the member login screen, which offers email login, registration, password reset and Google
 * sign-in against a Retrofit backend. initComponent wires the buttons, and submitType records
 * which of the three form modes is showing, so the submit button can dispatch to getLoginEmail,
 * getUserRegister or getResetPassword. The Google button opens the sign-in screen, and its result
 * comes back through onActivityResult into getLoginGoogle. Each request swaps the form for a
 * loading panel and swaps it back on failure; a successful login or registration writes the
 * session into Prefs and finishes the activity.
 */
package com.privira.dramakoreasubtitleindonesia.Activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.privira.dramakoreasubtitleindonesia.Helper.Prefs
import com.privira.dramakoreasubtitleindonesia.Model.LoginResponse
import com.privira.dramakoreasubtitleindonesia.R
import com.privira.dramakoreasubtitleindonesia.Retrofit.ApiClient
import com.privira.dramakoreasubtitleindonesia.Retrofit.ApiService
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.material.textfield.TextInputEditText

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginActivity : AppCompatActivity() {
    /**
     * Built in initComponent, so it is null until then; it supplies the sign-in intent and is used
     * to revoke access after failed login or registration requests.
     */
    var mGoogleSignInClient: GoogleSignInClient? = null
    /**
     * Request code passed to startActivityForResult and matched in onActivityResult to pick out
     * the Google sign-in result.
     */
    val RC_SIGN_IN: Int = 9001
    /**
     * Created in initComponent; the response callbacks write the token and profile fields into it
     * before finishing.
     */
    var prefs: Prefs? = null
    /**
     * Form mode read by the submit button: 0 is login, 1 is registration, 2 is password reset. It
     * starts at 0, which matches the layout that initComponent sets up.
     */
    var submitType: Int = 0
    override fun onCreate(savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = "Member Login"
        Log.d("", "Start Login Activity")
        // Must run after setContentView, because initComponent looks up views from the inflated
        // layout.
        initComponent()
    }
    /**
     * Sets up Google sign-in, puts the screen into login mode and attaches every click listener;
     * nothing responds to taps until it has run.
     */
    fun initComponent(){
        prefs = Prefs(this)
        // The ID token requested here is what getLoginGoogle sends to the server; without
        // requestIdToken, account.idToken would come back null.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.firebase_client_id))
            .requestEmail()
            .build()
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso)
        // Starting state is login mode, with the form showing, the loading panel hidden, and the
        // back button and name field hidden.
        val lyLoading = findViewById<LinearLayout>(R.id.lyLoading)
        lyLoading.visibility = View.GONE
        val lyLogin = findViewById<LinearLayout>(R.id.lyLogin)
        lyLogin.visibility = View.VISIBLE

        val btnBack = findViewById<Button>(R.id.btnBack)
        btnBack.visibility = View.GONE

        val edName = findViewById<TextInputEditText>(R.id.edName)
        edName.visibility = View.GONE

        // Returns to login mode from either other mode, so it undoes both of them: it hides the
        // name field shown for registration and shows the password field hidden for reset.
        findViewById<Button>(R.id.btnBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                submitType = 0
                findViewById<Button>(R.id.btnSubmit).text = "Login"
                findViewById<Button>(R.id.btnReset).visibility = View.VISIBLE
                findViewById<Button>(R.id.btnDaftar).visibility = View.VISIBLE
                findViewById<Button>(R.id.btnBack).visibility = View.GONE
                findViewById<TextInputEditText>(R.id.edName).visibility = View.GONE
                findViewById<TextInputEditText>(R.id.edPassword).visibility = View.VISIBLE
            }
        })
        // Registration mode adds the name field. It does not touch the password field because it
        // can only be entered from login mode, where the password is already visible; the button
        // is hidden in the other two modes.
        findViewById<Button>(R.id.btnDaftar).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                submitType = 1
                findViewById<Button>(R.id.btnSubmit).text = "Daftar"
                findViewById<Button>(R.id.btnReset).visibility = View.GONE
                findViewById<Button>(R.id.btnDaftar).visibility = View.GONE
                findViewById<Button>(R.id.btnBack).visibility = View.VISIBLE
                findViewById<TextInputEditText>(R.id.edName).visibility = View.VISIBLE
            }
        })
        // Reset mode hides the password field because getResetPassword sends only the email. Like
        // registration, it is reachable only from login mode.
        findViewById<Button>(R.id.btnReset).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                submitType = 2
                findViewById<Button>(R.id.btnSubmit).text = "Reset Password"
                findViewById<Button>(R.id.btnReset).visibility = View.GONE
                findViewById<Button>(R.id.btnDaftar).visibility = View.GONE
                findViewById<Button>(R.id.btnBack).visibility = View.VISIBLE
                findViewById<TextInputEditText>(R.id.edPassword).visibility = View.GONE
            }
        })
        findViewById<Button>(R.id.btnSigninGoogle).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Log.d("LOG", "Login Google")
                // Null only if the client was never built, but initComponent builds it before
                // attaching this listener.
                val signInIntent = mGoogleSignInClient?.signInIntent
                startActivityForResult(signInIntent, RC_SIGN_IN)
            }
        })
        findViewById<Button>(R.id.btnSubmit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The when has no else branch, so a submitType outside 0 to 2 makes the submit
                // button do nothing.
                when (submitType) {
                    0 -> {
                        Log.d("LOG", "Login Email")
                        getLoginEmail(findViewById<TextInputEditText>(R.id.edEmail).text.toString(), findViewById<TextInputEditText>(R.id.edPassword).text.toString())
                    }
                    1 -> {
                        getUserRegister(findViewById<TextInputEditText>(R.id.edEmail).text.toString(), findViewById<TextInputEditText>(R.id.edPassword).text.toString(), findViewById<TextInputEditText>(R.id.edName).text.toString())
                        Log.d("LOG", "Regisetr Email")
                    }
                    2->{
                        Log.d("LOG", "Reset Email")
                        getResetPassword(findViewById<TextInputEditText>(R.id.edEmail).text.toString())
                    }
                }
            }
        })
    }
    /**
     * The toolbar's up arrow arrives as android.R.id.home and closes the screen; the call then
     * still passes through to the superclass for the return value.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }
    /**
     * Reads the account from the sign-in screen's result intent. If the user cancelled or sign-in
     * failed, nothing happens and the form stays as it was.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with other request codes are left to the superclass call above.
        if (requestCode == RC_SIGN_IN) {
            // Task.getResult throws on a failed task, so the result is read only when isSuccessful
            // is true; otherwise account stays null.
            val account = GoogleSignIn.getSignedInAccountFromIntent(data).takeIf { it.isSuccessful }?.result
            account?.let {
                getLoginGoogle(account)
            }

        }
    }
    /**
     * Registers a new account and, if the server reports success, treats the user as signed in at
     * once. Email and display name are stored from the typed inputs, because only the token is
     * taken from the response.
     */
    fun getUserRegister(email: String, password: String, name: String) {
        val lyLogin = findViewById<LinearLayout>(R.id.lyLogin)
        lyLogin.visibility = View.GONE
        val lyLoading = findViewById<LinearLayout>(R.id.lyLoading)
        lyLoading.visibility = View.VISIBLE
        Log.d("LOG","Login to Server")
        // A fresh ApiService is created from the shared client on every request.
        val apiService = ApiClient.getClient().create(ApiService::class.java)
        val call = apiService.userRegister(getString(R.string.user_api_key), email, password, name)
        call?.enqueue(object : Callback<LoginResponse> {
            override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                val res = response.body()
                // Retrofit gives a null body for non-2xx responses or an empty body, which leads
                // to the run branch below.
                res?.let {
                    if (res.status) {
                        prefs?.token = res.token
                        prefs?.email = email
                        prefs?.displayName = name
                        finish()
                    } else {
                        val lyLogin = findViewById<LinearLayout>(R.id.lyLogin)
                        lyLogin.visibility = View.VISIBLE
                        val lyLoading = findViewById<LinearLayout>(R.id.lyLoading)
                        lyLoading.visibility = View.GONE
                        // Failed login and registration requests all revoke the Google grant,
                        // whichever way the user tried to sign in.
                        mGoogleSignInClient?.let {
                            it.revokeAccess()
                        }
                    }
                    // The server's message is shown for both outcomes; on success the toast
                    // appears while the activity is already finishing.
                    Toast.makeText(this@LoginActivity.baseContext, res.message, Toast.LENGTH_LONG).show()
                }?:run {
                    mGoogleSignInClient?.let {
                        it.revokeAccess()
                    }
                    val lyLogin = findViewById<LinearLayout>(R.id.lyLogin)
                    lyLogin.visibility = View.VISIBLE
                    val lyLoading = findViewById<LinearLayout>(R.id.lyLoading)
                    lyLoading.visibility = View.GONE
                    Toast.makeText(this@LoginActivity.baseContext, "Failed to load, cek your internet connection", Toast.LENGTH_SHORT).show()
                }
            }
            // Called when the request could not be completed or its response could not be read, as
            // opposed to a server reply with status false.
            override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                val lyLogin = findViewById<LinearLayout>(R.id.lyLogin)
                lyLogin.visibility = View.VISIBLE
                val lyLoading = findViewById<LinearLayout>(R.id.lyLoading)
                lyLoading.visibility = View.GONE
                mGoogleSignInClient?.let {
                    it.revokeAccess()
                }
                Log.d("LOG", "Error " + t.message)
                Toast.makeText(this@LoginActivity.baseContext, "Failed to load, cek your internet connection", Toast.LENGTH_SHORT).show()

            }
        })
    }
    /**
     * Logs in with the typed email and password; an empty string goes in as the second argument of
     * the same login call that getLoginGoogle uses with two arguments.
     */
    fun getLoginEmail(email: String, password: String) {
        val lyLogin = findViewById<LinearLayout>(R.id.lyLogin)
        lyLogin.visibility = View.GONE
        val lyLoading = findViewById<LinearLayout>(R.id.lyLoading)
        lyLoading.visibility = View.VISIBLE
        Log.d("LOG","Login to Server")
        val apiService = ApiClient.getClient().create(ApiService::class.java)
        val call = apiService.login(getString(R.string.user_api_key), "", email, password)
        call?.enqueue(object : Callback<LoginResponse> {
            override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                val res = response.body()
                res?.let {
                    if (res.status) {
                        prefs?.token = res.token
                        // Unlike registration, the email, name and photo URL stored here come from
                        // the server response, not from the form.
                        prefs?.email = res.email
                        prefs?.displayName = res.name
                        prefs?.photoUrl = res.image
                        finish()
                    } else {
                        val lyLogin = findViewById<LinearLayout>(R.id.lyLogin)
                        lyLogin.visibility = View.VISIBLE
                        val lyLoading = findViewById<LinearLayout>(R.id.lyLoading)
                        lyLoading.visibility = View.GONE
                        mGoogleSignInClient?.let {
                            it.revokeAccess()
                        }
                    }
                    Toast.makeText(this@LoginActivity.baseContext, res.message, Toast.LENGTH_LONG).show()
                }?:run {
                    mGoogleSignInClient?.let {
                        it.revokeAccess()
                    }
                    val lyLogin = findViewById<LinearLayout>(R.id.lyLogin)
                    lyLogin.visibility = View.VISIBLE
                    val lyLoading = findViewById<LinearLayout>(R.id.lyLoading)
                    lyLoading.visibility = View.GONE
                    Toast.makeText(this@LoginActivity.baseContext, "Failed to load, cek your internet connection", Toast.LENGTH_SHORT).show()
                }
            }
            override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                val lyLogin = findViewById<LinearLayout>(R.id.lyLogin)
                lyLogin.visibility = View.VISIBLE
                val lyLoading = findViewById<LinearLayout>(R.id.lyLoading)
                lyLoading.visibility = View.GONE
                mGoogleSignInClient?.let {
                    it.revokeAccess()
                }
                Log.d("LOG", "Error " + t.message)
                Toast.makeText(this@LoginActivity.baseContext, "Failed to load, cek your internet connection", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Asks the server to reset the password for the given email. It writes nothing to prefs, does
     * not revoke Google access and never finishes the activity.
     */
    fun getResetPassword(email: String) {
        val lyLogin = findViewById<LinearLayout>(R.id.lyLogin)
        lyLogin.visibility = View.GONE
        val lyLoading = findViewById<LinearLayout>(R.id.lyLoading)
        lyLoading.visibility = View.VISIBLE
        Log.d("LOG","Login to Server")
        val apiService = ApiClient.getClient().create(ApiService::class.java)
        val call = apiService.resetPassword(getString(R.string.user_api_key), email)
        call?.enqueue(object : Callback<LoginResponse> {
            override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                val res = response.body()
                res?.let {
                    Toast.makeText(this@LoginActivity.baseContext, res.message, Toast.LENGTH_LONG).show()
                }?:run {
                    Toast.makeText(this@LoginActivity.baseContext, "Failed to load, cek your internet connection", Toast.LENGTH_SHORT).show()
                }
                // The form comes back after either branch, and submitType is unchanged, so the
                // screen stays in reset mode. The status flag is ignored; only the message is
                // shown.
                val lyLogin = findViewById<LinearLayout>(R.id.lyLogin)
                lyLogin.visibility = View.VISIBLE
                val lyLoading = findViewById<LinearLayout>(R.id.lyLoading)
                lyLoading.visibility = View.GONE
            }
            override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                val lyLogin = findViewById<LinearLayout>(R.id.lyLogin)
                lyLogin.visibility = View.VISIBLE
                val lyLoading = findViewById<LinearLayout>(R.id.lyLoading)
                lyLoading.visibility = View.GONE
                Log.d("LOG", "Error " + t.message)
                Toast.makeText(this@LoginActivity.baseContext, "Failed to load, cek your internet connection", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Exchanges the Google ID token for a server session. On success the email, name and photo are
     * taken from the Google account rather than from the response.
     */
    fun getLoginGoogle(account: GoogleSignInAccount?) {
        val lyLogin = findViewById<LinearLayout>(R.id.lyLogin)
        lyLogin.visibility = View.GONE
        val lyLoading = findViewById<LinearLayout>(R.id.lyLoading)
        lyLoading.visibility = View.VISIBLE
        Log.d("LOG","Login to Server")
        val apiService = ApiClient.getClient().create(ApiService::class.java)
        // A null account would send a null token; onActivityResult calls this only with a non-null
        // account.
        val call = apiService.login(getString(R.string.user_api_key), account?.idToken)
        call?.enqueue(object : Callback<LoginResponse> {
            override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                val res = response.body()
                res?.let {
                    if (res.status) {
                        prefs?.token = res.token
                        prefs?.email = account?.email
                        prefs?.displayName = account?.displayName
                        // An account without a photo stores no photo URL.
                        prefs?.photoUrl = account?.photoUrl?.toString()
                        // Closing the screen returns control to whatever activity opened it, with
                        // the new session already stored in prefs.
                        finish()
                    } else {
                        val lyLogin = findViewById<LinearLayout>(R.id.lyLogin)
                        lyLogin.visibility = View.VISIBLE
                        val lyLoading = findViewById<LinearLayout>(R.id.lyLoading)
                        lyLoading.visibility = View.GONE
                        mGoogleSignInClient?.let {
                            it.revokeAccess()
                        }
                    }
                    Toast.makeText(this@LoginActivity.baseContext, res.message, Toast.LENGTH_LONG).show()
                }?:run {
                    // Unlike the other requests, a null body here restores the form without a
                    // toast.
                    mGoogleSignInClient?.let {
                        it.revokeAccess()
                    }
                    val lyLogin = findViewById<LinearLayout>(R.id.lyLogin)
                    lyLogin.visibility = View.VISIBLE
                    val lyLoading = findViewById<LinearLayout>(R.id.lyLoading)
                    lyLoading.visibility = View.GONE
                }
            }
            // Same recovery as for a null body, plus a log entry and a toast.
            override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                val lyLogin = findViewById<LinearLayout>(R.id.lyLogin)
                lyLogin.visibility = View.VISIBLE
                val lyLoading = findViewById<LinearLayout>(R.id.lyLoading)
                lyLoading.visibility = View.GONE
                mGoogleSignInClient?.let {
                    it.revokeAccess()
                }
                Log.d("LOG", "Error " + t.message)
                Toast.makeText(this@LoginActivity.baseContext, "Failed to load, cek your internet connection", Toast.LENGTH_SHORT).show()
            }
        })
    }
}
