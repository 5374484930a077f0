package com.prinorix.storage;

import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.CODESObject;
import com.prinorix.entity.CODESPlaylist;
import com.prinorix.entity.RecentlyViewedItem;
import com.prinorix.manager.configuration.NetworkRequest;
import com.prinorix.network.ContentReceiver;
import com.prinorix.network.RequestExecutor;

import java.util.List;

/**
 * The user's favorites, recently watched items and playlists, kept on the device and in step with
 * the backend.
 */
public interface LocalContentManager {

  void addFavorite(CODESContentObject codesObject);

  void deleteFavorite(String id);

  boolean isFavorite(String id);

  void addToRecentlyWatched(RecentlyViewedItem watchable);

  /**
   * Looks the show up by id, then adds it to the recents.
   */
  void addShowToRecentlyWatched(String showId);

  List<CODESObject> getLocalRecentlyWatched();

  void clearLocalRecentlyWatched();

  void clearFavorites();

  /**
   * Puts the local recents in front of the given objects.
   */
  List<CODESObject> mergeWithLocalRecents(List<CODESObject> objectList);

  void addPlaylist(CODESPlaylist playlist);

  void deletePlaylist(String playlistId);

  void updatePlaylist(CODESPlaylist codesObject);

  void loadPlaylists(NetworkRequest request, RequestExecutor.DataRequestParameters params, ContentReceiver<CODESObject> receiver);

  void loadFavorites(NetworkRequest request, RequestExecutor.DataRequestParameters params, ContentReceiver<CODESObject> receiver);

  /**
   * Makes the next playlist and favorites loads go to the network again.
   */
  void cleanupLocalContent();
}
