/*
 * Shows a four-column grid of online TV entries fetched from a remote API, reloaded by swipe or a
 * retry button, and opens a detail screen when an entry is tapped. onCreateView binds the views,
 * then initComponent wires the adapter and listeners and starts the first load through getJsonUrl.
 * Each response updates the shared tvOnlineModelArrayList, and iniViewHolder rebuilds the adapter
 * from it. The tapped entry and the whole list are handed to the detail screen. The progress bar
 * is shown only when no swipe refresh is running, and the retry button appears only when the list
 * is missing or empty.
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
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.privira.dramakoreasubtitleindonesia.Activity.DetailTvOnlineActivity
import com.privira.dramakoreasubtitleindonesia.Helper.Prefs
import com.privira.dramakoreasubtitleindonesia.Helper.showInterstitial
import com.privira.dramakoreasubtitleindonesia.Holder.TvOnlineViewHolder
import com.privira.dramakoreasubtitleindonesia.Model.TvOnlineModel
import com.privira.dramakoreasubtitleindonesia.Model.TvOnlineResponse
import com.privira.dramakoreasubtitleindonesia.R
import com.privira.dramakoreasubtitleindonesia.Retrofit.ApiClient
import com.privira.dramakoreasubtitleindonesia.Retrofit.ApiService
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.Item
import com.xwray.groupie.OnItemClickListener
import com.xwray.groupie.ViewHolder

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TvOnlineFragment : Fragment() {

    var recyclerView: RecyclerView? = null
    var progressBar: ProgressBar? = null
    var btnCobaLagi: Button? = null
    var swipeRefresh: SwipeRefreshLayout? = null
    var tvOnlineModelArrayList: ArrayList<TvOnlineModel>? = null
    /**
     * Created once per fragment instance; iniViewHolder clears and refills it instead of replacing
     * it, so the RecyclerView keeps the same adapter.
     */
    val groupAdapter = GroupAdapter<ViewHolder>()
    var prefs: Prefs? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_tvonline, container, false)


        Log.d("LOG", "Start TV Online Fragment")
        // Left null when the fragment has no activity, in which case a null token is passed to the
        // request.
        prefs = activity?.let { Prefs(it) }

        recyclerView = view.findViewById(R.id.rvView) as RecyclerView
        progressBar = view.findViewById(R.id.progressbar) as ProgressBar
        btnCobaLagi = view.findViewById(R.id.btnCobaLagi) as Button
        swipeRefresh = view.findViewById(R.id.swipeRefresh) as SwipeRefreshLayout

        // Must run after the four views are found, because it configures them and immediately
        // starts a load.
        initComponent()

        return view
    }


    /**
     * Clearing first stops a refresh from duplicating entries; a list of 3 models yields exactly 3
     * grid items, and a null list leaves the grid empty.
     */
    fun iniViewHolder() {
        groupAdapter.clear()
        tvOnlineModelArrayList?.let {
            for (tvOnlineModel in it) {
                groupAdapter.add(TvOnlineViewHolder(activity, tvOnlineModel))
            }
        }
    }


    fun initComponent() {
        progressBar?.visibility = View.GONE
        btnCobaLagi?.visibility = View.GONE

        // Four columns scrolling vertically, so 10 entries fill three rows as 4, 4 and 2.
        recyclerView?.layoutManager = GridLayoutManager(activity, 4, GridLayoutManager.VERTICAL, false)
        recyclerView?.adapter = groupAdapter
        groupAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(item: Item<*>, view: View) {
                // Only TvOnlineViewHolder items carry a model; clicks on any other item type do
                // nothing.
                if (item is TvOnlineViewHolder) {
                    val intent = Intent(context, DetailTvOnlineActivity::class.java)
                    val bundle = Bundle()
                    bundle.putSerializable("tvOnlineModel", item.tvOnlineModel)
                    // putSerializable requires both values to be Serializable, so TvOnlineModel
                    // must implement it for this to compile.
                    bundle.putSerializable("tvOnlineModelArrayList", tvOnlineModelArrayList)
                    intent.putExtras(bundle)
                    startActivityForResult(intent, 0)
                    showInterstitial()
                }
            }
        })

        swipeRefresh?.setColorSchemeResources(R.color.colorAccent)
        swipeRefresh?.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                getJsonUrl()
            }
        })

        btnCobaLagi?.setOnClickListener {
            getJsonUrl()
        }

        getJsonUrl()
    }


    fun getJsonUrl() {
        btnCobaLagi?.visibility = View.GONE
        // Force-unwraps swipeRefresh, so this needs onCreateView to have bound the views first.
        if (!swipeRefresh!!.isRefreshing){
            progressBar?.visibility = View.VISIBLE
        }

        Log.d("LOG", "Load json Server")

        // Retrofit on Android delivers the callbacks below on the main thread, which lets them
        // touch the views directly.
        val service = ApiClient.getClient().create(ApiService::class.java)
        val call = service.tvOnline(getString(R.string.user_api_key),
            prefs?.token)
        call?.enqueue(object : Callback<TvOnlineResponse> {
            override fun onResponse(call: Call<TvOnlineResponse>, response: Response<TvOnlineResponse>) {
                response.body()?.let {
                    Log.d("LOG", it.message)
                    // If status is false, the old list stays cleared in place, so the grid and the
                    // empty check below both see no entries.
                    tvOnlineModelArrayList?.clear()
                    if (it.status) {
                        tvOnlineModelArrayList = it.data
                    }
                    // The grid always shows the list as it now stands, so a false status empties
                    // it too.
                    iniViewHolder()
                }
                // Runs even when the body is null, so the spinners always stop once a response
                // arrives.
                progressBar?.visibility = View.GONE
                swipeRefresh?.setRefreshing(false)

                // A null body with an earlier non-empty list keeps the old grid and shows neither
                // retry nor toast.
                if (tvOnlineModelArrayList == null || tvOnlineModelArrayList!!.isEmpty()) {
                    btnCobaLagi?.visibility = View.VISIBLE
                    // A fragment already left has no activity to show the toast in.
                    if (activity != null) Toast.makeText(activity, "Failed to load, cek your internet connection", Toast.LENGTH_SHORT)
                        .show()
                }
            }

            override fun onFailure(call: Call<TvOnlineResponse>, t: Throwable) {
                swipeRefresh?.setRefreshing(false)
                progressBar?.visibility = View.GONE
                // A failure leaves any grid already shown; retry appears only when nothing is
                // loaded, but the toast shows whenever the fragment is attached.
                if (tvOnlineModelArrayList == null || tvOnlineModelArrayList!!.isEmpty()) btnCobaLagi?.visibility =
                    View.VISIBLE
                Log.d("LOG", "Error " + t.message)
                if (activity != null) Toast.makeText(activity, "Failed to load, cek your internet connection", Toast.LENGTH_SHORT).show()
            }
        })
    }

}
