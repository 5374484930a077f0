/*
 * Lists the downloaded episodes vertically and keeps the list current. The adapter is built once
 * the view exists, and its callbacks route a tapped item, delete a download, or retry one by
 * deleting it and starting the episode download again. While resumed, the fragment is registered
 * as a downloads status listener and reloads the whole list on each update; it unregisters on
 * pause.
 */
package com.prinorix.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.app.Common;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.Video;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.storage.DownloadsListener;
import com.prinorix.ui.adapter.DownloadsItemsAdapter;
import com.prinorix.ui.base.rows.BaseToolsFragment;
import com.prinorix.ui.utils.DownloadsItemDecoration;
import com.prinorix.utils.Utils;

public class DownloadsFragment
    extends BaseToolsFragment
    implements DownloadsListener {

  private RecyclerView recyclerView;
  protected DownloadsItemsAdapter adapter;

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_downloads, container, false);
    title = getString(R.string.downloads);

    updateToolBar(view);

    return view;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    adapter = new DownloadsItemsAdapter(new DownloadsItemsAdapter.OnClickListener() {
      @Override
      public void onClickObject(CODESContentObject object) {
        RoutingManager.route(object);
      }

      @Override
      public void onDeleteObject(Video object) {
        // The list is reloaded only inside the removal callback, after removeDownload reports
        // back.
        App.graph().downloadsManager().removeDownload(object, () ->
            refreshListItems()
        );
      }

      @Override
      public void onRetryDownload(Video item) {
        // Retry removes the existing download first; the fresh download and the reload both run in
        // the removal callback.
        App.graph().downloadsManager().removeDownload(item, () -> {
          App.graph().downloadsManager().startEpisodeDownload(item);
          refreshListItems();
        });
      }
    });

    setUpRecyclerView(view);
  }

  @Override
  public void onDestroyView() {
    if (recyclerView != null) {
      // The adapter field outlives the view, so it is detached from the RecyclerView before the
      // view goes away.
      recyclerView.setAdapter(null);
    }
    super.onDestroyView();
  }

  final void refreshListItems() {
    // Rebuilds from scratch: clear, add the current downloaded episodes, then one full notify,
    // which fits the null item animator set in setUpRecyclerView.
    adapter.clear();
    adapter.addAllItems(App.graph().downloadsManager().getDownloadedEpisodes());
    adapter.notifyDataSetChanged();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Reloading before registering picks up changes made while paused; later changes arrive
    // through onDownloadsUpdated.
    refreshListItems();
    App.graph().downloadsManager().registerStatusListener(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    App.graph().downloadsManager().unregisterStatusListener(this);
  }

  private void setUpRecyclerView(View view) {
    recyclerView = (RecyclerView) view.findViewById(R.id.itemsRecyclerView);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setItemAnimator(null);
    recyclerView.addItemDecoration(getItemDecoration());
    recyclerView.setAdapter(adapter);
    recyclerView.setPadding(0, edgeMarginPx, 0, 0);
  }

  protected RecyclerView.ItemDecoration getItemDecoration() {
    // TV uses 1 dp spacing between items; other devices use half the edge margin in pixels.
    return Common.isTV()
           ? new DownloadsItemDecoration(Utils.convertDpToPixels(1.0F))
           : new DownloadsItemDecoration(edgeMarginPx / 2);
  }

  @Override
  public void onDownloadsUpdated() {
    // The adapter is null until onViewCreated, so updates arriving before then are skipped.
    if (adapter != null) {
      refreshListItems();
    }
  }
}
