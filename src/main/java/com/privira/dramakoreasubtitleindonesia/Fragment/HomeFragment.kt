/*
 * Shows a paged, vertically scrolling list of posts fetched from an API: the home feed, or a
 * category feed when the fragment arguments carry a non-empty "category". onCreateView finds the
 * views and hands off to initComponent, which wires the adapter, endless scrolling, item clicks,
 * swipe-to-refresh and the retry button, then requests the first page. Every request goes through
 * getJsonUrl, which shares page, loadMore, isLoading and adsCount with those listeners. Refresh
 * and retry reset page to 1, so the next successful response clears the list before adding posts.
 */
package com.privira.dramakoreasubtitleindonesia.Fragment

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.privira.dramakoreasubtitleindonesia.Activity.DetailPostActivity
import com.privira.dramakoreasubtitleindonesia.Helper.EndlessRecyclerViewScrollListener
import com.privira.dramakoreasubtitleindonesia.Helper.Prefs
import com.privira.dramakoreasubtitleindonesia.Helper.showInterstitial
import com.privira.dramakoreasubtitleindonesia.Holder.AdsViewHolder
import com.privira.dramakoreasubtitleindonesia.Holder.LoadingViewHolder
import com.privira.dramakoreasubtitleindonesia.Holder.PostViewHolder
import com.privira.dramakoreasubtitleindonesia.Model.PostResponse
import com.privira.dramakoreasubtitleindonesia.R
import com.privira.dramakoreasubtitleindonesia.Retrofit.ApiClient
import com.privira.dramakoreasubtitleindonesia.Retrofit.ApiService
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.ViewHolder

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HomeFragment : Fragment() {

    var recyclerView: RecyclerView? = null
    var progressBar: ProgressBar? = null
    var btnCobaLagi: Button? = null
    var swipeRefresh: SwipeRefreshLayout? = null
    /**
     * Holds post rows, ad rows and a trailing loading row in one list; it belongs to the fragment
     * instance rather than to the inflated view.
     */
    val groupAdapter: GroupAdapter<ViewHolder> = GroupAdapter()

    /**
     * Next page to request, starting at 1.
     */
    var page: Int = 1
    /**
     * True only when the last page returned at least 20 posts, so a shorter page stops endless
     * scrolling from asking for more.
     */
    var loadMore: Boolean = false
    /**
     * Set at the start of getJsonUrl and cleared in both callbacks, so scrolling cannot start a
     * second request while one is in flight; refresh and retry do not check it.
     */
    var isLoading: Boolean = false

    var prefs: Prefs? = null

    /**
     * Posts left before the next ad row. Starting at 2 puts the first ad after the second post,
     * then one after every ten. With 20 posts on page 1, ads follow posts 2 and 12, and adsCount
     * ends at 2, so the next page's second post gets one.
     */
    var adsCount = 2

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view = inflater.inflate(R.layout.fragment_home, container, false)
        Log.d("LOG", "Start TV Online Fragment")

        // Without an attached activity prefs stays null, and the request then sends a null token.
        prefs = activity?.let { Prefs(it) }

        // Set Component
        recyclerView = view.findViewById<View>(R.id.recyclerView) as RecyclerView
        progressBar = view.findViewById<View>(R.id.progressBar) as ProgressBar
        btnCobaLagi = view.findViewById<View>(R.id.btnCobaLagi) as Button
        swipeRefresh = view.findViewById<View>(R.id.swipeRefresh) as SwipeRefreshLayout


        // init component
        initComponent()

        return view
    }

    fun initComponent() {
        // Untuk state awal Progress Dan Button Coba lagi
        progressBar?.visibility = View.GONE

        btnCobaLagi?.visibility = View.GONE

        // init layout manager untuk recylerview
        val listLayoutManager = LinearLayoutManager(context)
        listLayoutManager.orientation = LinearLayoutManager.VERTICAL
        listLayoutManager.generateDefaultLayoutParams()

        // set layout manager to right list
        recyclerView?.layoutManager = listLayoutManager

        // configure recyclerview adapter
        recyclerView?.adapter = groupAdapter
        recyclerView?.addOnScrollListener(object : EndlessRecyclerViewScrollListener(listLayoutManager) {

            // The listener's own page argument is ignored; the fragment's page field decides which
            // page is fetched.
            override fun onLoadMore(page: Int, totalItemsCount: Int) {
                if (!isLoading && loadMore) {
                    // Load Loading shimer
                    groupAdapter.add(LoadingViewHolder())

                    // Load more data
                    getJsonUrl()
                }
            }
        })

        // Callback Item RecyclerView
        groupAdapter.setOnItemClickListener { item, view ->

            if (item is PostViewHolder) {
                // Call Detail Post activity
                val intent = Intent(context, DetailPostActivity::class.java)
                val bundle = Bundle()
                // The clicked post travels to the detail screen as a serializable extra under
                // "postModel".
                bundle.putSerializable("postModel", item.postModel)
                intent.putExtras(bundle)
                startActivityForResult(intent, 0)

                // Show Ads
                showInterstitial()
            }

        }

        swipeRefresh?.setColorSchemeResources(R.color.colorAccent)
        swipeRefresh?.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // The old list stays visible during a refresh; it is cleared only once a response
                // with a true status arrives.
                adsCount = 2
                page = 1
                getJsonUrl()
            }
        })

        // Action Coba lagi
        btnCobaLagi?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                adsCount = 2
                page = 1
                getJsonUrl()
            }
        })

        // Panggil data
        getJsonUrl()
    }

    fun getJsonUrl() {
        isLoading = true
        val category = arguments?.getString("category")
        // Progress and button Coba lagi
        btnCobaLagi?.visibility = View.GONE
        // Cek apakah data kosong
        if (groupAdapter.itemCount == 0) {
            // The full-screen spinner is shown only for an empty list; otherwise the loading row
            // or the refresh indicator shows progress.
            progressBar?.visibility = View.VISIBLE
        }
        Log.d("LOG", "Load page " + page)
        val api = ApiClient.getClient().create(ApiService::class.java)
        // A missing or empty category selects the home endpoint.
        val call: Call<PostResponse> = if (category.isNullOrEmpty()) {
            api.home(getString(R.string.user_api_key), prefs?.token, page)
        } else api.category(
            getString(R.string.user_api_key),
            prefs?.token,
            category,
            page
        )

        // The request runs asynchronously, and Retrofit on Android delivers these callbacks on the
        // main thread, so they can touch the views directly.
        call.enqueue(object : Callback<PostResponse?> {
            override fun onResponse(
                call: Call<PostResponse?>,
                response: Response<PostResponse?>
            ) {
                val data = response.body()
                // Hapus item loading di akhir list
                if (groupAdapter.itemCount - 1 > 0) {
                    // The loading row is removed after any response, before a page-1 clear, and
                    // only when the list holds at least two items.
                    if (groupAdapter.getItem(groupAdapter.itemCount - 1) is LoadingViewHolder) {
                        groupAdapter.removeGroup(groupAdapter.itemCount - 1)
                    }
                }
                if (data != null) {
                    Log.d("LOG", data.message)
                    if (data.status) {
                        // jika page sama dgn 1 maka hapus data
                        if (page == 1) {
                            // Clearing happens only on success, so a failed refresh keeps the
                            // previous posts.
                            groupAdapter.clear()
                        }
                        data.data?.forEach { postModel ->
                            groupAdapter.add(PostViewHolder(activity, postModel))

                            adsCount--

                            if (adsCount <= 0) {
                                adsCount = 10
                                groupAdapter.add(AdsViewHolder(activity))
                            }
                        }
                        // For example, 20 posts gives true, 19 gives false, and a null list counts
                        // as 0 and gives false.
                        loadMore = (data.data?.size ?: 0) >= 20
                        // Advances only after a page arrived. A failed request, an error body or
                        // a false status leaves page unchanged, so the next attempt asks for the
                        // same page.
                        page += 1
                    }
                }

                // Jika data kosong maka tampilkan tombol coba lagi
                if (groupAdapter.itemCount == 0) {
                    btnCobaLagi?.visibility = View.VISIBLE
                    if (activity != null) Toast.makeText(
                        activity,
                        "Failed to load, cek your internet connection",
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }
                // Set state awal
                progressBar?.visibility = View.GONE
                swipeRefresh?.isRefreshing = false
                // Cleared last, after the views are reset, so the next scroll can fetch the
                // following page.
                isLoading = false

            }

            override fun onFailure(
                call: Call<PostResponse?>,
                t: Throwable
            ) {
                // When items are already shown they stay, less the loading row, and only the toast
                // reports the failure.
                if (groupAdapter.itemCount - 1 > 0 && groupAdapter.getItem(groupAdapter.itemCount - 1) is LoadingViewHolder) {
                    groupAdapter.removeGroup(groupAdapter.itemCount - 1)
                }
                if (groupAdapter.itemCount == 0) {
                    btnCobaLagi?.visibility = View.VISIBLE
                }
                swipeRefresh?.isRefreshing = false

                progressBar?.visibility = View.GONE
                isLoading = false
                Log.d("LOG", "Error " + t.message)
                // A fragment already left has no activity to show the toast in.
                if (activity != null) Toast.makeText(
                    activity,
                    "Failed to load, cek your internet connection",
                    Toast.LENGTH_SHORT
                ).show()
            }
        })
    }


}
