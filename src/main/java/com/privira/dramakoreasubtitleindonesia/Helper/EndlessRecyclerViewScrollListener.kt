package com.privira.dramakoreasubtitleindonesia.Helper

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Calls onLoadMore whenever a scroll brings the last visible item within visibleThreshold items
 * of the end of the list. It may call again while a page is still loading, so the caller's own
 * flags decide whether to fetch. page is the next page to load: it starts at 2 (the first page is
 * the one on screen), grows each time the list has grown since the last call, and starts over
 * when the list shrinks.
 */
abstract class EndlessRecyclerViewScrollListener(private val layoutManager: LinearLayoutManager) :
    RecyclerView.OnScrollListener() {
    private val visibleThreshold = 5
    private var currentPage = 1
    private var previousTotalItemCount = 0

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val totalItemCount = layoutManager.itemCount
        if (totalItemCount < previousTotalItemCount) {
            // The list was cleared or cut down, so the page count starts over.
            currentPage = 1
            previousTotalItemCount = totalItemCount
        }
        val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
        if (lastVisibleItemPosition + visibleThreshold >= totalItemCount) {
            if (totalItemCount > previousTotalItemCount) {
                currentPage++
                previousTotalItemCount = totalItemCount
            }
            onLoadMore(currentPage, totalItemCount)
        }
    }

    abstract fun onLoadMore(page: Int, totalItemsCount: Int)
}
