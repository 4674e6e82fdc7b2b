/*
 * Shows a paged list of comments for one post with ad rows mixed in, and lets a signed-in user add
 * a comment through a dialog. onCreate reads the post and comment models from the intent extras,
 * wires the list, builds the dialog and requests the first page. The endless scroll listener calls
 * getJsonUrl again while loadMore is true and isLoading is false, appending a loading row that the
 * request callbacks remove. commentSave posts the dialog text and, on success, inserts the new
 * comment at the top of the list locally instead of reloading.
 */
package com.privira.dramakoreasubtitleindonesia.Activity

import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.privira.dramakoreasubtitleindonesia.Helper.initAdmobBanner
import com.privira.dramakoreasubtitleindonesia.Helper.EndlessRecyclerViewScrollListener
import com.privira.dramakoreasubtitleindonesia.Helper.Prefs
import com.privira.dramakoreasubtitleindonesia.Holder.AdsViewHolder
import com.privira.dramakoreasubtitleindonesia.Holder.CommentViewHolder
import com.privira.dramakoreasubtitleindonesia.Holder.LoadingViewHolder
import com.privira.dramakoreasubtitleindonesia.Model.CommentModel
import com.privira.dramakoreasubtitleindonesia.Model.CommentResponse
import com.privira.dramakoreasubtitleindonesia.Model.PostModel
import com.privira.dramakoreasubtitleindonesia.R
import com.privira.dramakoreasubtitleindonesia.Retrofit.ApiClient
import com.privira.dramakoreasubtitleindonesia.Retrofit.ApiService
import com.google.android.gms.ads.AdView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.mikhaellopez.circularimageview.CircularImageView
import com.squareup.picasso.Picasso
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.ViewHolder

import java.text.SimpleDateFormat
import java.util.Date

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CommentActivity : AppCompatActivity() {
  var postModel: PostModel? = null
  var commentModel: CommentModel? = null
  var dialogComment: Dialog? = null
  var progressBarComment: ProgressBar? = null
  var btnComment: Button? = null
  var prefs: Prefs? = null
  /**
   * True while a page request is in flight; onLoadMore returns early while it is set, so scrolling
   * cannot start a second request for the same page.
   */
  var isLoading = false
  /**
   * Starts false and becomes true only after a page holds at least 20 comments, so
   * scroll-triggered loads wait for the first response.
   */
  var loadMore = false
  val groupAdapter = GroupAdapter<ViewHolder>()
  /**
   * Next page number to request, starting at 1.
   */
  var page = 1
  /**
   * Countdown of comment rows until the next ad row. Starting at 2, the first ad follows the
   * second comment and is then reset to 10, so later ads follow comments 12, 22 and so on; the
   * count carries across pages.
   */
  var adsCount = 2

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_comment)
    findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_arrow_back)
    setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    initAdmobBanner(findViewById<AdView>(R.id.adView))

    prefs = Prefs(this)

    val extras = intent.extras
    // Both extras must be present with these types; the non-null casts throw otherwise, and the
    // smart cast lets the next line use extras without a null check.
    postModel = extras?.getSerializable("postModel") as PostModel
    commentModel = extras.getSerializable("commentModel") as CommentModel
    title = postModel?.post_title

    // A non-empty year is appended to the title, e.g. "Title" and "2019" give "Title (2019)".
    if (!postModel?.post_years.isNullOrEmpty())
    title = "${postModel?.post_title} (${postModel?.post_years})"

    // The adapter must be attached before getJsonUrl adds rows, and the dialog must exist before
    // the comment button can show it.
    initComponent()
    initDialogComment()
    getJsonUrl()
    initAdmobBanner(findViewById<AdView>(R.id.adView))
  }

  fun initComponent() {
    val layoutManager = LinearLayoutManager(this)
    layoutManager.orientation = RecyclerView.VERTICAL
    layoutManager.generateDefaultLayoutParams()
    findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = layoutManager
    findViewById<RecyclerView>(R.id.recyclerView)?.adapter = groupAdapter
    findViewById<RecyclerView>(R.id.recyclerView)?.addOnScrollListener(object : EndlessRecyclerViewScrollListener(layoutManager) {
      // The page argument is ignored; getJsonUrl uses the activity's own page field.
      override fun onLoadMore(page: Int, totalItemsCount: Int) {
        if (this@CommentActivity.isLoading) return

        if (this@CommentActivity.loadMore) {
          // This loading row is removed by getJsonUrl's callbacks when the request ends.
          groupAdapter.add(LoadingViewHolder())
          getJsonUrl()
        }
      }
    })

    findViewById<FloatingActionButton>(R.id.fabComment).setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {

        if (prefs?.token.isNullOrEmpty()) { // not sign in

          Toast.makeText(baseContext, "Please sign in to comment", Toast.LENGTH_SHORT).show()

        } else {
          // A previous submit leaves the progress bar shown and the send button hidden, so both
          // are reset before the dialog is reused.
          progressBarComment?.visibility = View.GONE
          btnComment?.visibility = View.VISIBLE
          dialogComment?.show()
        }

      }
    })
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      android.R.id.home -> finish()
    }
    return super.onOptionsItemSelected(item)
  }

  fun getJsonUrl() {
    isLoading = true

    // The full-screen progress bar is shown only for the first page; later pages show the loading
    // row instead.
    if (groupAdapter.itemCount == 0) {
      findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
    }

    Log.d("LOG", "Load page $page")
    val apiService = ApiClient.getClient().create(ApiService::class.java)
    apiService.comment(
      getString(R.string.user_api_key),
      prefs?.token,
      postModel?.post_id,
      0,
      page
    ).enqueue(object : Callback<CommentResponse> {
      override fun onResponse(call: Call<CommentResponse>, response: Response<CommentResponse>) {
        val lastItemPosition = groupAdapter.itemCount - 1
        // Drop the loading row that onLoadMore appended, after any response and before adding a
        // new page, so it never stays between pages.
        if (lastItemPosition > 0 && groupAdapter.getItem(lastItemPosition) is LoadingViewHolder) {
          groupAdapter.removeGroup(lastItemPosition)
        }
        response.body()?.run {
          Log.d("LOG", message)

          if (status) {
            comment?.forEach { commentModel ->
              // add data to recycler view
              groupAdapter.add(CommentViewHolder(this@CommentActivity, commentModel))
              // add ads
              adsCount--
              if (adsCount <= 0) {
                adsCount = 10
                groupAdapter.add(AdsViewHolder(this@CommentActivity))
              }
            }
            // Exactly 20 comments enables another load; 19, an empty list or a null list stops
            // scroll loading.
            loadMore = (comment?.size ?: 0) >= 20
            // The page advances only after a page arrived. A false status, no body or onFailure
            // leaves it unchanged, so the next load asks for the same page again.
            page++
          }
        }

        findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
        isLoading = false
      }

      override fun onFailure(call: Call<CommentResponse>, t: Throwable) {
        // Same cleanup as a response, but page and loadMore stay unchanged, so the failed page is
        // requested again on the next scroll.
        val lastItemPosition = groupAdapter.itemCount - 1
        if (lastItemPosition > 0 && groupAdapter.getItem(lastItemPosition) is LoadingViewHolder) {
          groupAdapter.removeGroup(lastItemPosition)
        }
        findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
        isLoading = false
        Log.d("LOG", "Error ${t.message}")
        Toast.makeText(baseContext, "Failed to load, cek your internet connection", Toast.LENGTH_SHORT).show()

      }
    })
  }

  fun commentSave() {
    // The field is captured by the callbacks below, which read its text again when the response
    // arrives.
    val edComment = dialogComment?.findViewById<EditText>(R.id.edComment) as EditText
    val apiService = ApiClient.getClient().create(ApiService::class.java)
    // The comment_id of the model passed in the intent is sent along with the post id and the
    // typed text.
    apiService.commentSave(
      getString(R.string.user_api_key),
      prefs?.token,
      postModel?.post_id,
      edComment.text.toString(),
      commentModel?.comment_id
    ).enqueue(object : Callback<CommentResponse> {
      override fun onResponse(call: Call<CommentResponse>, response: Response<CommentResponse>) {
        response.body()?.run {
          Log.d("LOG", message)
          Toast.makeText(baseContext, message, Toast.LENGTH_SHORT).show()

          if (status) {
            // The timestamp comes from the device clock and default time zone, since the new row
            // is built locally rather than fetched.
            var date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
            val commentModel = CommentModel()
            commentModel.comment_date = date
            commentModel.comment_content = edComment.text.toString()
            commentModel.user_nicename = prefs?.displayName
            commentModel.user_image = prefs?.photoUrl
            // The new comment is inserted at position 0 without touching page or adsCount, so
            // later pages still append after the existing rows.
            findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(0)
            groupAdapter.add(0, CommentViewHolder(this@CommentActivity, commentModel))
            edComment.setText("")
          }
        }

        // The dialog closes whatever the status; the text is cleared only on success, so a
        // rejected comment is still there when the dialog is reopened.
        dialogComment?.dismiss()
      }

      override fun onFailure(call: Call<CommentResponse>, t: Throwable) {
        dialogComment?.dismiss()

        Log.d("LOG", "Error ${t.message}")
        Toast.makeText(baseContext, "Failed to load, cek your internet connection", Toast.LENGTH_SHORT).show()
      }
    })

  }

  fun initDialogComment() {
    dialogComment = Dialog(this@CommentActivity)
    dialogComment?.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialogComment?.setContentView(R.layout.dialog_comment)
    // Not cancelable, so only the Cancel button or a finished save request closes it.
    dialogComment?.setCancelable(false)

    val lp = WindowManager.LayoutParams()
    // The window attributes are copied here and only applied at the end, after the content view is
    // set.
    lp.copyFrom(dialogComment?.window?.attributes)
    lp.width = WindowManager.LayoutParams.WRAP_CONTENT
    lp.height = WindowManager.LayoutParams.WRAP_CONTENT

    // Build the dialog layout
    progressBarComment = dialogComment?.findViewById<ProgressBar>(R.id.progressBarComment) as ProgressBar
    btnComment = dialogComment?.findViewById<Button>(R.id.btnComment) as Button
    val btnCommentCancel = dialogComment?.findViewById<Button>(R.id.btnCancel) as Button
    val imgProfile = dialogComment?.findViewById<CircularImageView>(R.id.imgProfile) as CircularImageView
    val tvName = dialogComment?.findViewById<TextView>(R.id.tvName) as TextView

    progressBarComment?.visibility = View.GONE
    btnComment?.visibility = View.VISIBLE

    // Name and photo are read once, when the dialog is built in onCreate, so later changes to
    // prefs do not show until the activity is recreated.
    tvName.text = prefs?.displayName

    // An empty photo URL uses the bundled image directly; otherwise Picasso falls back to the same
    // image while loading or on error.
    if (prefs?.photoUrl.isNullOrEmpty())
      imgProfile.setImageResource(R.drawable.user_image)
    else
      Picasso.get().load(prefs?.photoUrl)
        .placeholder(R.drawable.user_image)
        .error(R.drawable.user_image).fit()
        .into(imgProfile)

    btnCommentCancel.setOnClickListener(object : View.OnClickListener {
      override fun onClick(view: View?) {
        dialogComment?.dismiss()
      }
    })

    btnComment?.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        // The button stays hidden until the dialog is dismissed by the save callbacks, which
        // blocks double submits; the FAB click restores it.
        progressBarComment?.visibility = View.VISIBLE
        btnComment?.visibility = View.GONE

        commentSave()
      }
    })

    dialogComment?.window?.attributes = lp
  }
}
