/*
 * Keeps favorites, recently watched items and playlists in ObjectStorage, and sends favorite
 * changes to the backend through the API client. isFavorite answers from the in-memory favoriteIds
 * set, which addFavorite and a successful favorites load fill. loadFavorites and loadPlaylists
 * fetch from the network until one fetched list has been stored, then serve the stored list.
 * cleanupLocalContent resets that, so the next load goes to the network again. Changes to
 * favorites and recents are announced on the default EventBus.
 */
package com.prinorix.storage;

import com.prinorix.app.App;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.CODESObject;
import com.prinorix.entity.CODESPlaylist;
import com.prinorix.entity.RecentlyViewedItem;
import com.prinorix.event.FavoritesUpdatedEvent;
import com.prinorix.event.RecentsUpdatedEvent;
import com.prinorix.manager.configuration.NetworkRequest;
import com.prinorix.network.ContentReceiver;
import com.prinorix.network.ContentResponseContainer;
import com.prinorix.network.RequestExecutor;
import com.prinorix.network.content.DataContent;
import com.prinorix.network.exception.DataRequestException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public final class LocalContentManagerImpl implements LocalContentManager {

  private final ObjectStorage objectStorage;
  /**
   * Primary ids of favorites known in this process. They are not read back from storage at
   * construction, so the set is empty until addFavorite or onFavoritesLoaded fills it.
   */
  private final Set<String> favoriteIds = new HashSet<>();
  /**
   * These flags are set only when a fetched list was written to storage. While one is true, its
   * load is served from storage without a network call.
   */
  private boolean favoritesLoaded;
  private boolean playlistsLoaded;

  public LocalContentManagerImpl(ObjectStorage objectStorage) {
    this.objectStorage = objectStorage;
  }

  @Override
  public void addFavorite(CODESContentObject codesObject) {
    // Favorites are keyed by primary id, not getId, both in this set and as the stored object id,
    // so deleteFavorite and isFavorite must be given the primary id.
    if (!favoriteIds.contains(codesObject.getPrimaryId())) {
      // add locally and then upload to backend
      favoriteIds.add(codesObject.getPrimaryId());
      objectStorage.addToList(PersistentList.FAVORITES, codesObject, codesObject.getPrimaryId());
      Timber.d("added favorite: %s", codesObject.getPrimaryId());
      // The backend call's response is ignored, so the local add stands whatever the upload does.
      App.graph()
              .apiClient()
              .addContentToFavorites(
                      codesObject.getPrimaryId(),
                      response -> {
                      });
      EventBus.getDefault().post(new FavoritesUpdatedEvent(codesObject.getPrimaryId()));
    } else {
      Timber.d("content %1$s is already in favorites", codesObject.getPrimaryId());
    }
  }

  @Override
  public void deleteFavorite(String id) {
    // The stored row is removed whether or not the id is in the set; the backend call and the
    // event happen only if it was.
    objectStorage.deleteObject(PersistentList.FAVORITES, id);
    if (favoriteIds.remove(id)) {
      Timber.d("removed favorite: %s", id);
      App.graph()
              .apiClient()
              .removeContentFromFavorites(
                      id,
                      response -> {
                      });
      EventBus.getDefault().post(new FavoritesUpdatedEvent(id));
    } else {
      Timber.d("episode %1$s is not in favorites", id);
    }
  }

  @Override
  public boolean isFavorite(String id) {
    return favoriteIds.contains(id);
  }

  @Override
  public void addToRecentlyWatched(RecentlyViewedItem watchable) {
    objectStorage.addToList(PersistentList.RECENTS, watchable);
    EventBus.getDefault().post(new RecentsUpdatedEvent());
  }

  @Override
  public void addShowToRecentlyWatched(String showId) {
    App.graph()
            .apiClient()
            .findObjectById(
                    showId,
                    showContainer -> onShowFound(showContainer));
  }

  private void onShowFound(ContentResponseContainer<CODESContentObject> showContainer) {
    try {
      // Only the first item of the response is used, so an empty response adds nothing. An object
      // that is not a RecentlyViewedItem is logged rather than thrown.
      showContainer.getData().getFirstItem().ifPresent(show -> addToRecentlyWatched((RecentlyViewedItem) show));
    } catch (DataRequestException | ClassCastException e) {
      Timber.e(e);
    }
  }

  @Override
  public List<CODESObject> getLocalRecentlyWatched() {
    return loadStoredList(PersistentList.RECENTS);
  }

  @Override
  public void clearLocalRecentlyWatched() {
    objectStorage.clearList(PersistentList.RECENTS);
  }

  @Override
  public void clearFavorites() {
    favoriteIds.clear();
    objectStorage.clearList(PersistentList.FAVORITES);
  }

  @Override
  public List<CODESObject> mergeWithLocalRecents(List<CODESObject> objectList) {
    // Local entries keep their place at the front, newest first. Remote ones follow in their own
    // order, minus any whose id is already local. For example local [A, B] and remote [B, C] give
    // [A, B, C]. Duplicates within objectList itself are kept.
    final List<CODESObject> localRecents = getLocalRecentlyWatched();
    final List<CODESObject> merged = new ArrayList<>(localRecents);
    // create a set of all the watchables that are in local recents
    final Set<String> localRecentsIds =
            new HashSet<>(
                    StreamSupport.stream(localRecents).map(CODESObject::getId).collect(Collectors.toList()));
    // add only the objects that aren't already in local recents
    StreamSupport.stream(objectList)
            .filter(
                    obj -> {
                      return !localRecentsIds.contains(obj.getId());
                    })
            .forEach(merged::add);
    return merged;
  }


  @Override
  public void addPlaylist(CODESPlaylist playlist) {
    Timber.i("adding playlist %s", playlist.getId());
    objectStorage.addToList(PersistentList.PLAYLISTS, playlist);
  }

  @Override
  public void deletePlaylist(String playlistId) {
    Timber.i("deleting playlist %s", playlistId);
    objectStorage.deleteObject(PersistentList.PLAYLISTS, playlistId);
    // A deleted playlist is also dropped from recents, which is why the recents event is posted.
    objectStorage.deleteObject(PersistentList.RECENTS, playlistId);
    EventBus.getDefault().post(new RecentsUpdatedEvent());
  }

  @Override
  public void loadPlaylists(NetworkRequest request, RequestExecutor.DataRequestParameters params, ContentReceiver<CODESObject> receiver) {
    // Once a fetched list was stored, the receiver is answered synchronously from storage.
    // Otherwise the network result arrives later through onPlaylistsLoaded.
    if (playlistsLoaded) {
      loadLocalContent(PersistentList.PLAYLISTS, receiver);
    } else {
      try {
        App.graph().requestExecutor().loadDataAsync(request, params,
                container -> onPlaylistsLoaded(container, receiver));
      } catch (NullPointerException e) {
      }

    }
  }

  private void loadLocalContent(PersistentList listType, ContentReceiver<CODESObject> receiver) {
    final DataContent data = new DataContent<>(loadStoredList(listType));
    Timber.i("serving %1$s from local content", listType);
    receiver.onResponseReceived(ContentResponseContainer.forData(data));
  }

  @Override
  public void loadFavorites(NetworkRequest request, RequestExecutor.DataRequestParameters params, ContentReceiver<CODESObject> receiver) {
    if (favoritesLoaded) {
      loadLocalContent(PersistentList.FAVORITES, receiver);
    } else if (request != null && params != null && receiver != null && App.graph() != null && App.graph().requestExecutor() != null) {
      App.graph().requestExecutor().loadDataAsync(request, params,
              container -> onFavoritesLoaded(container, receiver));
    }
  }

  private void onPlaylistsLoaded(ContentResponseContainer<CODESObject> container, ContentReceiver<CODESObject> receiver) {
    // The receiver gets the network container even when storing failed. The flag then stays false,
    // so the next call fetches again.
    playlistsLoaded = storeContent(PersistentList.PLAYLISTS, container);
    receiver.onResponseReceived(container);
  }

  private void onFavoritesLoaded(ContentResponseContainer<CODESObject> container, ContentReceiver<CODESObject> receiver) {
    favoritesLoaded = storeContent(PersistentList.FAVORITES, container);
    if (favoritesLoaded) {
      try {
        // The id set is rebuilt from the response only after it was stored, and each object is
        // cast to CODESContentObject to read its primary id.
        favoriteIds.clear();
        StreamSupport.stream(container.getData().getObjects())
                .map(codesObject -> ((CODESContentObject) codesObject).getPrimaryId())
                .forEach(favoriteIds::add);
      } catch (DataRequestException e) {
        Timber.e(e);
      }
    }
    receiver.onResponseReceived(container);
  }

  @Override
  public void updatePlaylist(CODESPlaylist codesObject) {
    objectStorage.updatePlayList(codesObject);

  }

  private boolean storeContent(PersistentList listType, ContentResponseContainer<CODESObject> container) {
    boolean success = false;
    try {
      // The order is reversed because replaceList stamps created_at in insertion order and reads
      // sort newest first. For a response [X, Y, Z], rows are created Z, Y, X, so reading back
      // yields X, Y, Z as far as the timestamps differ.
      final List<CODESObject> content = new ArrayList<>(container.getData().getObjects());
      Collections.reverse(content);
      objectStorage.replaceList(listType, content);
      success = true;
    } catch (DataRequestException e) {
      Timber.w("couldn't store playlists");
    }
    return success;
  }

  @Override
  public void cleanupLocalContent() {
    // Only the flags are reset; stored rows and favoriteIds stay as they are.
    favoritesLoaded = false;
    playlistsLoaded = false;
  }

  private List<CODESObject> loadStoredList(PersistentList listType) {
    // Each row's JSON is parsed again on every call, so callers get new objects rather than shared
    // ones.
    return StreamSupport.stream(objectStorage.getStoredListSortedByTimestamp(listType, false))
            .map(StoredCodesObject::getSerializedObject)
            .collect(Collectors.toList());
  }
}
