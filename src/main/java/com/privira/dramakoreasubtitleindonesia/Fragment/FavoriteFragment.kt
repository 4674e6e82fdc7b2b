/*
 * Shows the user's favorite posts from the local Room database as a vertical list, with ad rows
 * placed between posts. onCreateView inflates the home layout, hides its progress bar, looks up
 * the views and the database, then calls initComponent. initComponent wires the adapter, the click
 * and refresh listeners, and runs the first getData. Each getData clears the adapter and rebuilds
 * it from the stored favorites, and tapping a post opens DetailPostActivity with that post.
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

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.privira.dramakoreasubtitleindonesia.Activity.DetailPostActivity
import com.privira.dramakoreasubtitleindonesia.Helper.showInterstitial
import com.privira.dramakoreasubtitleindonesia.Helper.Prefs
import com.privira.dramakoreasubtitleindonesia.Holder.AdsViewHolder
import com.privira.dramakoreasubtitleindonesia.Holder.PostViewHolder
import com.privira.dramakoreasubtitleindonesia.R
import com.privira.dramakoreasubtitleindonesia.Room.AppDatabase
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.ViewHolder

class FavoriteFragment : Fragment() {
    var swipeRefresh: SwipeRefreshLayout? = null
    var database: AppDatabase? = null
    var btnCobaLagi:Button? = null
    var prefs : Prefs? = null
    var recyclerView:RecyclerView? = null
    val groupAdapter = GroupAdapter<ViewHolder>()

    /**
     * Posts left before the next ad row. Starting at 2 puts the first ad after the second post,
     * and later ads follow every 10 posts. The value is kept between getData calls, so a refresh
     * continues the earlier countdown.
     */
    var adsCount = 2

    override fun onCreateView(
        inflater: LayoutInflater,container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_home, container, false)
        Log.d("LOG", "Start TV Online Fragment")

        prefs = activity?.let { Prefs(it) }

        recyclerView = view.findViewById(R.id.recyclerView) as RecyclerView

        // Menghilangkan Progress Bar
        val progressBar = view.findViewById(R.id.progressBar) as ProgressBar
        progressBar.visibility = View.GONE
        /**
         * Init DAO Database Room
         * Berisi Fungsi Fungsi CRUD Table
         */
        database = activity?.let { AppDatabase.getDb(it) }

        btnCobaLagi = view.findViewById(R.id.btnCobaLagi) as Button
        swipeRefresh = view.findViewById(R.id.swipeRefresh) as SwipeRefreshLayout


        // Must run after the views and database above are assigned, or the ?. calls in
        // initComponent and getData would skip them.
        initComponent()


        return view
    }



    fun initComponent(){

        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        layoutManager.generateDefaultLayoutParams()

        recyclerView?.layoutManager = layoutManager
        recyclerView?.adapter = groupAdapter


        // Listener for List in Recycle View
        groupAdapter.setOnItemClickListener { item, _ ->
            if (item is PostViewHolder){

                val intent = Intent(context, DetailPostActivity::class.java)
                val bundle = Bundle()
                // The post travels under the key "postModel", which the detail screen has to read
                // with the same key.
                bundle.putSerializable("postModel",item.postModel)
                intent.putExtras(bundle)
                startActivityForResult(intent,0)

                showInterstitial()

            }
        }


        btnCobaLagi?.visibility = View.GONE

        // Perintah ketika penguna menarik layar ( Refresh )
        swipeRefresh?.setOnRefreshListener {
            getData()
        }

        // Fungsi yang di panggil untuk mengambil data favorit dari database lokal dan di tampilkan
        getData()
    }

    fun getData(){
        // Menghilangkan animasi loading berputar
        swipeRefresh?.isRefreshing = false

        /**
         * Menghepus atau Membersihkan data pada RecyckeView
         */
        groupAdapter?.clear()

        /**
         * mengambil data favorite dari SQLITE ROOM
         */
        val favorite = database?.getDao()?.getAllFavorite()
        if (favorite != null) {
            for (tableFavorite in favorite){
                /**
                 * Mengambil object dari local database, lalu di tambahkan ke Recycler View sebagai PostViewHolder
                 */

                groupAdapter?.add(PostViewHolder(activity,tableFavorite.getFavorite()))
                // With 13 favorites the countdown reaches 0 after post 2 and again after post 12,
                // giving two ad rows.
                --adsCount
                if (adsCount <= 0){
                    adsCount = 10

                     groupAdapter?.add(AdsViewHolder(activity))
                }

            }
        }


    }



}
