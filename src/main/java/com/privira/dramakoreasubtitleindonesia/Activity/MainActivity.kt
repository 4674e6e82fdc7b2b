/*
 * Runs the app's main screen, tying a toolbar, a navigation drawer and a nav-host fragment
 * together and showing a banner ad. onCreate builds the views through initComponent before it
 * calls cekLoginAkses, because cekLoginAkses reads headerView, nav_profile and nav_signin, which
 * initComponent fills. The profile and sign-in screens are both started with RC_USER_PROFILE, and
 * onActivityResult calls cekLoginAkses again so the drawer header matches what Prefs holds
 * afterwards. Pressing back on the home destination opens an exit dialog instead of leaving, and a
 * consent dialog appears at start whenever Prefs.gdpr is false.
 */
package com.privira.dramakoreasubtitleindonesia.Activity

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController

import com.privira.dramakoreasubtitleindonesia.Firebase.initFirebaseDevices
import com.privira.dramakoreasubtitleindonesia.Firebase.initFirebaseToken
import com.privira.dramakoreasubtitleindonesia.Helper.Prefs
import com.privira.dramakoreasubtitleindonesia.Helper.goNextApp
import com.privira.dramakoreasubtitleindonesia.Helper.goRateApp
import com.privira.dramakoreasubtitleindonesia.Helper.goShareApp
import com.privira.dramakoreasubtitleindonesia.Helper.initAdmobAds
import com.privira.dramakoreasubtitleindonesia.Helper.initAdmobBanner
import com.privira.dramakoreasubtitleindonesia.Model.CommentModel
import com.privira.dramakoreasubtitleindonesia.Model.PostModel
import com.privira.dramakoreasubtitleindonesia.R
import com.google.android.gms.ads.AdView
import com.google.android.material.navigation.NavigationView
import com.google.firebase.FirebaseApp
import com.mikhaellopez.circularimageview.CircularImageView
import com.squareup.picasso.Picasso

class MainActivity : AppCompatActivity() {
        /**
         * Assigned in initComponent and read by onSupportNavigateUp, so initComponent has to run
         * before any Up navigation.
         */
        private lateinit var appBarConfiguration: AppBarConfiguration
        /**
         * Request code shared by the profile and sign-in launches; onActivityResult refreshes the
         * header only for this value.
         */
        val RC_USER_PROFILE = 9002
        /**
         * Set in initComponent; cekLoginAkses casts its view lookups to non-null types, so it must
         * not run while this is still null.
         */
        private var headerView: View? = null
        /**
         * Kept as fields so cekLoginAkses can later make exactly one of profile and sign-in
         * visible.
         */
        private var nav_profile: MenuItem? = null
        private var nav_signin: MenuItem? = null

        var prefs : Prefs? = null

        /**
         * The order matters: initComponent creates prefs and the drawer references that
         * cekLoginAkses uses at the end.
         */
        override fun onCreate(savedInstanceState: Bundle?) {
                super.onCreate(savedInstanceState)
                setContentView(R.layout.activity_main)
                initComponent()
                // Firebase is initialized after the views are built and before initFirebaseDevices
                // and initFirebaseToken run.
                FirebaseApp.initializeApp(this)
                initFirebaseDevices(this)
                initFirebaseToken(this)
                initAdmobAds(this)
                val adView = findViewById<AdView>(R.id.adView)
                initAdmobBanner(adView)

                cekLoginAkses()
        }

        /**
         * Creates prefs, connects the toolbar, drawer and NavController, attaches click listeners
         * to menu items that open other screens rather than destinations, and asks for consent
         * when none is stored.
         */
        fun initComponent() {
                Log.d("LOG", "Start Applications ")
                prefs = Prefs(this)

                val toolbar: Toolbar = findViewById(R.id.toolbar)
                setSupportActionBar(toolbar)

                val drawerLayout: DrawerLayout = findViewById(R.id.drawer_layout)
                val navView: NavigationView = findViewById(R.id.nav_view)
                val navController = findNavController(R.id.nav_host_fragment)
                // Passing each menu ID as a set of Ids because each
                // menu should be considered as top level destinations.
                appBarConfiguration = AppBarConfiguration.Builder(
                        setOf(
                                R.id.nav_home,
                                R.id.nav_favorite,
                                R.id.nav_film,
                                R.id.nav_drakor,
                                R.id.nav_drachin,
                                R.id.nav_variety_show,
                                R.id.nav_tvonline
                        )
                )
                        .setDrawerLayout(drawerLayout)
                        .setFallbackOnNavigateUpListener({ false })
                        .build()
                // With the seven IDs above as top-level destinations, those screens show the
                // drawer icon instead of an Up arrow; the fallback listener returns false, so
                // nothing else happens when the controller cannot go up.
                setupActionBarWithNavController(navController, appBarConfiguration)
                navView.setupWithNavController(navController)

                // Index 0 is the NavigationView's first header, which holds the title, subtitle
                // and avatar views used by cekLoginAkses.
                headerView = navView.getHeaderView(0)

                val menuNav : Menu = navView.menu
                val menuNavRequest = menuNav.findItem(R.id.nav_request)
                // Opens CommentActivity with a PostModel titled "Request Film" with post_id 0 and
                // a CommentModel with comment_id 0, passed as Serializable under the keys
                // "commentModel" and "postModel"; returning true consumes the click so it is not
                // treated as navigation.
                menuNavRequest?.setOnMenuItemClickListener {
                        val comments = Intent(this@MainActivity, CommentActivity::class.java)
                        val bundle = Bundle()
                        val commentModel = CommentModel()
                        val postModel = PostModel()
                        postModel.title = "Request Film"
                        postModel.post_title = "Request Film"
                        postModel.post_id = 0

                        commentModel.comment_id = 0
                        bundle.putSerializable("commentModel", commentModel)
                        bundle.putSerializable("postModel", postModel)
                        comments.putExtras(bundle)
                        this@MainActivity.startActivity(comments)
                        true
                }

                // Unlike the request item, this lookup has no safe call, so the menu must contain
                // nav_privacy.
                val menuNavPrivacy = menuNav.findItem(R.id.nav_privacy)
                menuNavPrivacy.setOnMenuItemClickListener {
                        this@MainActivity.showDialogGdpr()
                        true
                }

                nav_profile = menuNav.findItem(R.id.nav_profile)
                nav_signin = menuNav.findItem(R.id.nav_signin)

                // onClickListener
                nav_profile?.setOnMenuItemClickListener {
                        // Closing the drawer after launching keeps it shut when the user returns;
                        // the shared request code lets either return refresh the header.
                        val intent = Intent(this@MainActivity, ProfileActivity::class.java)
                        startActivityForResult(intent, RC_USER_PROFILE)
                        drawerLayout.closeDrawer(GravityCompat.START)
                        true
                }

                nav_signin?.setOnMenuItemClickListener {
                        val intent = Intent(this@MainActivity, LoginActivity::class.java)
                        startActivityForResult(intent, RC_USER_PROFILE)
                        drawerLayout.closeDrawer(GravityCompat.START)
                        true
                }

                // prefs was assigned above, so the forced non-null access only depends on gdpr
                // itself.
                if (!prefs?.gdpr!!) {
                        showDialogGdpr()
                }
        }

        /**
         * Builds a cancelable, full-width consent dialog. Accept stores true and decline stores
         * false, while cancelling it with back or a tap outside leaves the stored value unchanged.
         */
        fun showDialogGdpr() {
                val dialog = Dialog(this)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(R.layout.dialog_gdpr)
                dialog.setCancelable(true)
                val lp = WindowManager.LayoutParams()
                val window = dialog.window
                lp.copyFrom(window?.attributes)
                lp.width = WindowManager.LayoutParams.MATCH_PARENT
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT

                val content = dialog.findViewById<View>(R.id.tv_content) as TextView
                // Makes links inside the content text respond to taps.
                content.movementMethod = LinkMovementMethod.getInstance()
                val btnAccept = dialog.findViewById<View>(R.id.bt_accept) as Button
                btnAccept.setOnClickListener {
                        prefs?.gdpr = true
                        dialog.dismiss()
                }
                val btnDecline = dialog.findViewById<View>(R.id.bt_decline) as Button
                btnDecline.setOnClickListener {
                        // Storing false means the check in initComponent shows this dialog again
                        // at the next start.
                        prefs?.gdpr = false
                        dialog.dismiss()
                }
                dialog.show()
                // The width and height overrides are applied after show(), once the dialog window
                // exists in its shown state.
                dialog.window?.attributes = lp
        }

        /**
         * Switches the drawer between a signed-out state (empty or missing token) and a signed-in
         * state that shows the stored display name, email and photo.
         */
        private fun cekLoginAkses() {
                // Logs only whether a token exists, not its value.
                Log.d("LOG", "Cek Login token " + (if (prefs?.token.isNullOrEmpty()) "absent" else "present"))
                Log.d("LOG", "Cek Login email " + (prefs?.email))
                Log.d("LOG", "Cek Login name " + (prefs?.displayName))
                val nav_title = headerView?.findViewById<View>(R.id.nav_header_title) as TextView
                val nav_subtitle = headerView?.findViewById<View>(R.id.nav_header_subtitle) as TextView
                val nav_image_view = headerView?.findViewById<View>(R.id.nav_image_view) as CircularImageView

                if (prefs?.token.isNullOrEmpty()) {
                     nav_profile?.isVisible = false
                     nav_signin?.isVisible = true
                     nav_title.text = "Please Sign In"
                     nav_subtitle.text = ""
                     nav_image_view.setImageResource(R.drawable.user_image)

                } else {
                        nav_profile?.isVisible = true
                        nav_signin?.isVisible = false
                        nav_title.text = prefs?.displayName
                        nav_subtitle.text = prefs?.email

                        // An empty or missing URL uses the bundled avatar directly; otherwise
                        // Picasso loads the image and shows the same avatar if loading fails.
                        if (prefs?.photoUrl.isNullOrEmpty()) {
                                nav_image_view.setImageResource(R.drawable.user_image)
                        } else {
                                Picasso.get()
                                        .load(prefs?.photoUrl)
                                        .error(R.drawable.user_image)
                                        .into(nav_image_view)
                        }

                }
        }


        /**
         * Shows a full-width exit dialog; here the layout params are set before show(), and the
         * buttons are looked up afterwards from the content set by setContentView.
         */
        fun dialogExit() {
                val dialog = Dialog(this)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(R.layout.dialog_exit)
                dialog.setCancelable(true)
                val lp = WindowManager.LayoutParams()
                val window = dialog.window
                lp.copyFrom(window?.attributes)
                lp.width = WindowManager.LayoutParams.MATCH_PARENT
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT

                dialog.window?.attributes = lp
                dialog.show()


                val btnCancel = dialog.findViewById<View>(R.id.btnCancel) as Button
                val btnOk = dialog.findViewById<View>(R.id.btnExit) as Button
                val btnShareApp = dialog.findViewById<View>(R.id.btnShareApp) as Button
                val btnRateApp = dialog.findViewById<View>(R.id.btnRateApp) as Button
                val btnNextApp = dialog.findViewById<View>(R.id.btnNextApp) as Button
                btnCancel.setOnClickListener { dialog.dismiss() }
                // Dismisses before finish() so the dialog is not left attached to a finishing
                // activity.
                btnOk.setOnClickListener {
                        dialog.dismiss()
                        finish()
                }
                // Share, rate and next-app actions leave the dialog open.
                btnShareApp.setOnClickListener { goShareApp(this@MainActivity) }
                btnRateApp.setOnClickListener { goRateApp(this@MainActivity) }
                btnNextApp.setOnClickListener { goNextApp(this@MainActivity) }

        }

        /**
         * Only the home destination opens the exit dialog; on any other destination the default
         * back handling runs. The non-null assertion requires the nav host fragment to be in the
         * layout.
         */
        override fun onBackPressed() {
                val navController: NavController = NavHostFragment.findNavController(supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!)
                val currentDestination = navController.currentDestination
                if (currentDestination?.id != R.id.nav_home) {
                        super.onBackPressed()
                } else {
                        dialogExit()
                }
        }

        /**
         * Any result code, including a cancelled one, reruns cekLoginAkses, so the header always
         * reflects Prefs after returning.
         */
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                super.onActivityResult(requestCode, resultCode, data)
                if (requestCode == RC_USER_PROFILE) {
                        Log.d("LOG", "User profile result")
                        cekLoginAkses()
                }
        }


        override fun onCreateOptionsMenu(menu: Menu): Boolean {
                // Inflate the menu; this adds items to the action bar if it is present.
                menuInflater.inflate(R.menu.main, menu)
                return true
        }

        override fun onOptionsItemSelected(item: MenuItem): Boolean {
                // Handle action bar item clicks here. The action bar will
                // automatically handle clicks on the Home/Up button, so long
                // as you specify a parent activity in AndroidManifest.xml.
                if (item.itemId == R.id.action_search) {
                        // After starting SearchActivity, the method still returns the superclass
                        // result instead of true.
                        startActivity(Intent(this, SearchActivity::class.java))
                }
                return super.onOptionsItemSelected(item)
        }

        /**
         * At top-level destinations navigateUp with this configuration opens the drawer; elsewhere
         * it pops the stack, and the superclass is tried only if that fails.
         */
        override fun onSupportNavigateUp(): Boolean {
                val navController = findNavController(R.id.nav_host_fragment)
                return navController.navigateUp(appBarConfiguration)
                    || super.onSupportNavigateUp()
        }
}
