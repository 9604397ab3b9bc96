/*
 * Kind 0 turns each submap entry into a KeyValueEntry whose value is a MapCollection bound to that
 * key, and its remove deletes the entry, then empties the detached list. Kind 1 forwards to the
 * delegate iterator after an identity check against the owner's current delegate. Both paths rely
 * on the collection field as their shared state.
 */
package codec;

import app.collect.MapCollection;
import app.collect.MapOwner;

import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.RandomAccess;

// kind 0 iterates the entries of a map owner, kind 1 iterates the values of a wrapped collection.
public class CollectionIterator
  implements Iterator
{
  public final int kind;
  public final Object owner;
  public final Iterator delegateIterator;
  public Collection collection;
  
  /**
   * Builds kind 1 over a caller-supplied list iterator, snapshotting the owner's current delegate
   * for later checks.
   */
  public CollectionIterator(MapCollection owner, ListIterator iterator)
  {
    this.kind = 1;
    this.owner = owner;
    this.collection = owner.delegate;
    this.delegateIterator = iterator;
  }

  // Fails when the wrapped collection was replaced since this iterator was created.
  public void validateIterator() {
    MapCollection collectionOwner = (MapCollection) this.owner;
    collectionOwner.refreshIfEmpty();
    // The comparison is by identity, so a replacement collection with equal contents still throws.
    if (collectionOwner.delegate != collection) {
      throw new ConcurrentModificationException();
    }
  }

  @Override
  public final boolean hasNext() {
    switch (kind) {
      case 0:
        return delegateIterator.hasNext();
      default:
        validateIterator();
        return delegateIterator.hasNext();
    }
  }

  @Override
  public final Object next() {
    switch (kind) {
      case 0: {
        Map.Entry entry = (Map.Entry)delegateIterator.next();
        // Kept so that a following remove can clear this value collection.
        collection = (Collection) entry.getValue();
        Object key = entry.getKey();
        Collection value = (Collection) entry.getValue();
        MultimapStore multimap = (MultimapStore) ((MapOwner) owner).multimap;
        List list = (List) value;
        // RandomAccess lists get the RandomAccessMapCollection wrapper; both wrappers receive the
        // store, the key and the list itself.
        MapCollection wrapped = list instanceof RandomAccess ? new RandomAccessMapCollection(multimap, key, list, null)
            : new MapCollection(multimap, key, list, null);
        return new KeyValueEntry(key, wrapped);
      }
      default:
        validateIterator();
        return delegateIterator.next();
    }
  }

  @Override
  public final void remove() {
    switch (kind) {
      case 0: {
        // The field is null before the first next and after each remove, so remove with no next
        // before it, or twice in a row, throws here.
        if (collection == null) {
          throw new IllegalStateException("no calls to next() since the last call to remove()");
        }
        delegateIterator.remove();
        Objects.requireNonNull(((MapOwner) owner).multimap);
        collection.size();
        // The entry is already gone from the submap; clearing then empties the list that entry
        // pointed to.
        collection.clear();
        collection = null;
        return;
      }
      default:
        delegateIterator.remove();
        ((MapCollection) owner).removeIfEmpty();
        return;
    }
  }

  public CollectionIterator(MapOwner owner) 
  {
    this.kind = 0;
    this.owner = owner;
    this.delegateIterator = owner.submap.entrySet().iterator();
  }

  public CollectionIterator(MapCollection owner)
  {
    this.kind = 1;
    this.owner = owner;
    Collection wrapped = owner.delegate;
    this.collection = wrapped;
    // Lists are walked with a ListIterator, and other collections with a plain iterator.
    this.delegateIterator = wrapped instanceof List ? ((List) wrapped).listIterator() : wrapped.iterator();
  }
}
