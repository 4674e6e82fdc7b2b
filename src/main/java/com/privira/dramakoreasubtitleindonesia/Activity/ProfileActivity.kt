/*
 * Shows the signed-in member's stored profile and lets them rename themselves or log out. Prefs is
 * the shared store: initComponent reads the display name and photo URL from it to fill the screen,
 * the logout button overwrites name, email and token in it, and userUpdate sends the typed name
 * with the stored token and writes the name back only when the server reports success. A Google
 * sign-in client is built in initComponent and used for revokeAccess; it stays null until
 * initComponent runs, so any use of it must come after that call. Network results arrive through
 * Retrofit callbacks that swap the form and loading panels back.
 */
package com.privira.dramakoreasubtitleindonesia.Activity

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
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.material.textfield.TextInputEditText
import com.mikhaellopez.circularimageview.CircularImageView
import com.squareup.picasso.Picasso

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProfileActivity : AppCompatActivity() {
    /**
     * Null until initComponent builds it; every use goes through a safe call.
     */
    var mGoogleSignInClient: GoogleSignInClient? = null
    /**
     * Created in initComponent, before any listener or callback can read it.
     */
    var prefs: Prefs? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        val actionbar = supportActionBar
        actionbar?.setDisplayHomeAsUpEnabled(true)
        title = "Member Profile"

        initComponent()

        // Placed after initComponent because the client is null before that and the safe call
        // would skip the revoke.
        mGoogleSignInClient?.revokeAccess()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The back arrow enabled by setDisplayHomeAsUpEnabled closes the screen; the event is
        // still passed on to super.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    fun initComponent() {
        prefs = Prefs(this)

        // Asks for an ID token for the client id stored in resources plus the email, on top of
        // default sign-in; in this class the built client is used only for revokeAccess.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.firebase_client_id))
                .requestEmail()
                .build()

        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso)
        val lyLoading: LinearLayout = findViewById(R.id.lyLoading)
        // The loading panel starts hidden; userUpdate shows it while a request is pending.
        lyLoading.visibility = View.GONE

        val btnLogout: Button = findViewById(R.id.btnLogout)
        btnLogout.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                Toast.makeText(baseContext, "LogOut Successfully", Toast.LENGTH_SHORT).show()
                // Overwrites the stored name, email and token, then revokes the Google grant and
                // closes the screen.
                prefs?.setDisplayName("")
                prefs?.setEmail("")
                prefs?.setToken("")
                mGoogleSignInClient?.revokeAccess()
                finish()
            }
        })

        val btnUpdate: Button = findViewById(R.id.btnUpdate)
        btnUpdate.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                userUpdate()
            }
        })
        val edName: TextInputEditText = findViewById(R.id.edName)
        // The field starts with the stored name, and userUpdate sends whatever it holds.
        edName.setText(prefs?.getDisplayName())

        val imageView: CircularImageView = findViewById(R.id.imageView)
        // A null or empty URL shows the bundled placeholder; otherwise Picasso loads the URL and
        // falls back to the same placeholder if loading fails.
        if (prefs?.getPhotoUrl().isNullOrEmpty()){
            imageView.setImageResource(R.drawable.user_image)
        }else{
            Picasso.get()
                    .load(prefs?.getPhotoUrl())
                    .error(R.drawable.user_image)
                    .into(imageView)
        }


    }

    //Update profile
    fun userUpdate(){
        // Hides the form and shows the loading panel; both callbacks restore the two panels before
        // anything else.
        val lyLogin: LinearLayout = findViewById(R.id.lyLogin)
        lyLogin.visibility = View.GONE
        val lyLoading: LinearLayout = findViewById(R.id.lyLoading)
        lyLoading.visibility = View.VISIBLE

        Log.d("LOG","Login to Server")

        val edName: TextInputEditText = findViewById(R.id.edName)
        val apiService = ApiClient.getClient().create(ApiService::class.java)
        // Sends the API key from resources, the stored token and the field's current text as the
        // new name.
        val call = apiService?.userUpdate(getString(R.string.user_api_key),
                prefs?.getToken(),edName.text.toString())
        call?.enqueue(object : Callback<LoginResponse> {
            override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                lyLogin.visibility = View.VISIBLE
                lyLoading.visibility = View.GONE
                Log.d("LOG","Error "+t.message)
                Toast.makeText(baseContext, "Failed to load, cek your internet connection", Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                lyLogin.visibility = View.VISIBLE
                lyLoading.visibility = View.GONE
                // Retrofit gives a null body for a non-2xx reply, which gets the same message as a
                // network failure.
                if (response.body() != null) {
                    val loginResponse= response.body()
                    if (loginResponse!!.status) {
                        // The field is read again when the reply arrives, so the stored name is
                        // whatever it holds at that moment; the server's message is shown whether
                        // status is true or false.
                        prefs?.setDisplayName(edName.text?.toString())
                    }
                    Toast.makeText(baseContext, loginResponse.message, Toast.LENGTH_LONG).show()
                }else{
                    Toast.makeText(baseContext, "Failed to load, cek your internet connection", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }
}
