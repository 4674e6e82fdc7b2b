/*
 * Searches posts by a typed query and shows the results in a paged list with ads mixed in.
 * Submitting a query resets the page and ad counter, clears the adapter and calls getJsonUrl,
 * which requests the current filter and page; each successful page appends post rows, inserts an
 * ad row when a countdown runs out, decides from the page size whether more may exist and advances
 * the page. When scrolling nears the end, EndlessRecyclerViewScrollListener calls onLoadMore,
 * which adds a loading footer and fetches the next page, but only while no request is pending and
 * the last page was full. Tapping a post opens DetailPostActivity with that post's model.
 */
package com.privira.dramakoreasubtitleindonesia.Activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.privira.dramakoreasubtitleindonesia.Helper.EndlessRecyclerViewScrollListener
import com.privira.dramakoreasubtitleindonesia.Helper.Prefs
import com.privira.dramakoreasubtitleindonesia.Helper.initAdmobBanner
import com.privira.dramakoreasubtitleindonesia.Helper.showInterstitial
import com.privira.dramakoreasubtitleindonesia.Holder.AdsViewHolder
import com.privira.dramakoreasubtitleindonesia.Holder.LoadingViewHolder
import com.privira.dramakoreasubtitleindonesia.Holder.PostViewHolder
import com.privira.dramakoreasubtitleindonesia.Model.PostResponse
import com.privira.dramakoreasubtitleindonesia.R
import com.privira.dramakoreasubtitleindonesia.Retrofit.ApiClient
import com.privira.dramakoreasubtitleindonesia.Retrofit.ApiService
import com.google.android.gms.ads.AdView
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.ViewHolder

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SearchActivity : AppCompatActivity() {
    /**
     * True from the start of getJsonUrl until either callback runs, so scroll events cannot start
     * a second request.
     */
    var isLoading: Boolean = false
    /**
     * Starts false, so scrolling fetches nothing until a submitted search returns a full page.
     */
    var loadMore = false
    var prefs : Prefs?=null
    val groupAdapter: GroupAdapter<ViewHolder> = GroupAdapter()
    /**
     * Kept equal to the search box text by onQueryTextChange; getJsonUrl sends this field, not the
     * submitted string.
     */
    var filter = ""
    /**
     * Starts at 1 and is set back to 1 on each submit.
     */
    var page = 1
    /**
     * Posts left before the next ad. Starting at 2 puts the first ad after the second post and
     * then one after every 10 posts: a 20-post first page gets ads after posts 2 and 12 and ends
     * with the counter at 2, so the next page's first ad follows its second post.
     */
    var adsCount = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        val actionbar = supportActionBar
        actionbar?.setDisplayHomeAsUpEnabled(true)

        Log.d("LOG","Start Activity")
        prefs = Prefs(this)

        Log.d("LOG","Search  ")

        title="Cari Drama atau Film "

        initComponent()
        val adView: AdView = findViewById(R.id.adView)
        initAdmobBanner(adView)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun initComponent(){
        val progressBar: ProgressBar? = findViewById(R.id.progressBar)
        // Hidden at start; getJsonUrl shows it only while the list is empty.
        progressBar?.visibility = View.GONE
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation =LinearLayoutManager.VERTICAL
        linearLayoutManager.generateDefaultLayoutParams()
        val recyclerView: RecyclerView? = findViewById(R.id.recyclerView)
        recyclerView?.layoutManager = linearLayoutManager
        recyclerView?.adapter = groupAdapter
        // The listener's own page argument is ignored; paging uses the activity's page field
        // instead.
        recyclerView?.addOnScrollListener(object : EndlessRecyclerViewScrollListener(linearLayoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int) {
                if (!isLoading) {
                    if (loadMore) {
                        // The footer row marks a pending page; either callback removes it when it
                        // is the last row.
                        groupAdapter.add(LoadingViewHolder())
                        getJsonUrl()
                    }
                }
            }
        })


        //Jika item di recycleview di pilih atau di klick
        groupAdapter.setOnItemClickListener { item, view ->

            if (item is PostViewHolder) {
                // Only post rows react, while ad and loading rows do nothing. The post model
                // travels as a Serializable extra under "postModel", and the interstitial is
                // requested right after the detail screen is started.
                val intent = Intent(this, DetailPostActivity::class.java)
                //Untuk membawa data dari activity aktif ke activtiy selanjutnya
                val b = Bundle()
                b.putSerializable("postModel", item.postModel)
                intent.putExtras(b)
                startActivityForResult(intent, 0)
                showInterstitial()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.search, menu)

        val myActionMenuItem = menu.findItem(R.id.action_search)
        val searchView =myActionMenuItem?.actionView as SearchView?
        searchView?.isIconified = false
        // With isIconified false the search field opens right away instead of showing only the
        // icon.
        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {

            override fun onQueryTextSubmit(s: String): Boolean {
                // A new search starts over with page 1, a fresh ad countdown and an empty list,
                // then fetches for filter.
                page = 1
                adsCount = 2
                groupAdapter.clear()
                getJsonUrl()
                return true
            }

            override fun onQueryTextChange(s: String): Boolean {
                // Only records the text; no request is made until submit.
                if (filter != s) {
                    filter = s
                }
                return true
            }
        })
        return true
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    fun getJsonUrl() {
        isLoading = true
        val progressBar: ProgressBar? = findViewById(R.id.progressBar)
        // The full-screen spinner appears only for a load into an empty list; later pages show the
        // footer row instead.
        if (groupAdapter.itemCount==0)
            progressBar?.visibility = View.VISIBLE

        Log.d("LOG","Load page "+page)

        val apiService = ApiClient.getClient().create(ApiService::class.java)
        // Sends the API key from resources, the stored token, the filter and the page.
        val call = apiService.search(getString(R.string.user_api_key),prefs?.getToken(),
                filter, page)
        call.enqueue(object : Callback<PostResponse> {
            override fun onFailure(call: Call<PostResponse>, t: Throwable) {
                // Drops the footer if it is the last row, so a later scroll can add a fresh one;
                // page and loadMore keep their values.
                val position = groupAdapter.itemCount - 1
                if (position > 0 && groupAdapter.getItem(position) is LoadingViewHolder) {
                    groupAdapter.removeGroup(position)
                }
                progressBar?.visibility = View.GONE
                isLoading = false
                Log.d("LOG","Error "+t.message)
                Toast.makeText(baseContext, "Failed to load, cek your internet connection", Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(call: Call<PostResponse>, response: Response<PostResponse>) {

                //delete LoadinViewHolder
                val position = groupAdapter.itemCount - 1
                // Removes the loading footer if it is the last item, after any response and
                // before new posts are appended.
                if (position > 0 && groupAdapter.getItem(position) is LoadingViewHolder) {
                    groupAdapter.removeGroup(position)
                }
                if (response.body() != null) {
                    val postResponse = response.body()!!
                    Log.d("LOG",postResponse.message)

                    // A false status or a null body appends nothing and leaves page and loadMore
                    // as they were.
                    if (postResponse.status) {
                        postResponse.data?.forEach {
                            groupAdapter.add(PostViewHolder(this@SearchActivity, it))
                            adsCount--
                            if (adsCount<=0){
                                adsCount = 10
                                groupAdapter.add(AdsViewHolder(this@SearchActivity))
                            }

                        }
                        // A page of 20 or more posts means another may exist: 20 posts set
                        // loadMore true, while 7 posts or null data set it false and stop loading
                        // on scroll.
                        loadMore = (postResponse.data?.size ?: 0) >= 20
                        // Only a page that arrived moves on; otherwise the same page is asked again.
                        page++
                    }

                }
                progressBar?.visibility = View.GONE
                // Cleared after every response, so onLoadMore can fetch again.
                isLoading = false

            }
        })
    }


}
