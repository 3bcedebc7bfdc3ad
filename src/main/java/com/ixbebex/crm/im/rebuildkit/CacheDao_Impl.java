/*
 * Implements CacheDao on a RoomDatabase, keeping user, group and group-member records in the
 * SQLite tables user_cache, group_cache and group_member_cache. Writes go through insertion
 * adapters built once in the constructor, all using INSERT OR REPLACE, and each write call runs in
 * its own transaction that is always ended in a finally block. Reads acquire a pooled
 * RoomSQLiteQuery, bind any arguments, run it through DBUtil.query and map each cursor row to an
 * entity by looking up column indexes by name, then close the cursor and release the query.
 * getLiveGroupInfos instead hands its query to the invalidation tracker, so the list is re-read
 * whenever group_cache changes.
 */
package com.ixbebex.crm.im.rebuildkit;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CacheDao_Impl implements CacheDao {
  // Database that every adapter, shared statement, query and transaction in this class runs
  // against.
  private final RoomDatabase __db;

  // Built once and reused by both insertUser overloads, so the single and list paths bind rows the
  // same way.
  private final EntityInsertionAdapter<UserCache> __insertionAdapterOfUserCache;

  private final EntityInsertionAdapter<GroupCache> __insertionAdapterOfGroupCache;

  private final EntityInsertionAdapter<GroupMemberCache> __insertionAdapterOfGroupMemberCache;

  // Shared delete statement: each delUserInfo call acquires it and must release it again so the
  // next call can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfDelUserInfo;

  public CacheDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserCache = new EntityInsertionAdapter<UserCache>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE makes a row that conflicts on a unique constraint of user_cache
        // overwrite the stored row instead of failing the insert, so re-caching a user updates it
        // in place.
        return "INSERT OR REPLACE INTO `user_cache` (`userCode`,`user_name`,`portrait_uri`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserCache value) {
        // Parameter positions 1 to 3 follow the column order in the query above; a null field is
        // bound with bindNull rather than passed to bindString, so a missing name or portrait is
        // stored as SQL NULL.
        if (value.getUserCode() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUserCode());
        }
        if (value.getUserName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserName());
        }
        if (value.getPortraitUri() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPortraitUri());
        }
      }
    };
    this.__insertionAdapterOfGroupCache = new EntityInsertionAdapter<GroupCache>(__db) {
      @Override
      public String createQuery() {
        // Same replace-on-conflict rule as user_cache, so saving a group again overwrites its
        // cached name and portrait.
        return "INSERT OR REPLACE INTO `group_cache` (`groupCode`,`group_name`,`portrait_uri`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GroupCache value) {
        if (value.getGroupCode() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getGroupCode());
        }
        if (value.getGroupName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getGroupName());
        }
        if (value.getPortraitUri() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPortraitUri());
        }
      }
    };
    this.__insertionAdapterOfGroupMemberCache = new EntityInsertionAdapter<GroupMemberCache>(__db) {
      @Override
      public String createQuery() {
        // Six columns with id first; the bind method below must keep positions 1 to 6 in exactly
        // this order or values land in the wrong columns.
        return "INSERT OR REPLACE INTO `group_member_cache` (`id`,`user_code`,`group_id`,`user_name`,`portrait_uri`,`mentioned_name`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GroupMemberCache value) {
        // id is written like the other fields here, but on reads it is not passed to the
        // constructor and is applied afterwards with setId.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getUserCode() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserCode());
        }
        if (value.getGroupId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getGroupId());
        }
        if (value.getUserName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUserName());
        }
        if (value.getPortraitUri() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPortraitUri());
        }
        if (value.getMentionedName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getMentionedName());
        }
      }
    };
    this.__preparedStmtOfDelUserInfo = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The single placeholder is bound per call in delUserInfo before the statement runs.
        final String _query = "DELETE FROM user_cache WHERE userCode =?";
        return _query;
      }
    };
  }

  @Override
  public void insertUser(final UserCache userInfo) {
    // Room check that rejects this blocking call when the calling thread is inside a suspending
    // transaction.
    __db.assertNotSuspendingTransaction();
    // setTransactionSuccessful is reached only if insert returns normally; if insert throws,
    // endTransaction in finally rolls the write back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfUserCache.insert(userInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertUser(final List<UserCache> userCacheList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Every row in the list is written inside one transaction, so one failing row rolls back the
      // whole list; an empty list commits nothing.
      __insertionAdapterOfUserCache.insert(userCacheList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertGroup(final GroupCache groupCache) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfGroupCache.insert(groupCache);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertGroup(final List<GroupCache> groupInfo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Same all-or-nothing rule as the user list insert: the groups are committed together or not
      // at all.
      __insertionAdapterOfGroupCache.insert(groupInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertGroupMember(final GroupMemberCache groupMemberCache) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfGroupMemberCache.insert(groupMemberCache);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertGroupMember(final List<GroupMemberCache> groupMemberCacheList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Members are replaced one by one inside the same transaction, so a caller syncing a whole
      // group sees either all new rows or none.
      __insertionAdapterOfGroupMemberCache.insert(groupMemberCacheList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delUserInfo(final String userCode) {
    __db.assertNotSuspendingTransaction();
    // The argument is bound before the transaction begins; the statement is handed back in the
    // finally block below whether or not the delete succeeds.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelUserInfo.acquire();
    int _argIndex = 1;
    // A null userCode binds NULL, and since userCode = NULL is never true in SQL, the delete then
    // removes no rows.
    if (userCode == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userCode);
    }
    __db.beginTransaction();
    try {
      // The count of deleted rows that executeUpdateDelete returns is ignored, so deleting a user
      // that is not cached is silent.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelUserInfo.release(_stmt);
    }
  }

  @Override
  public List<UserCache> getUserInfos() {
    final String _sql = "SELECT * FROM user_cache";
    // The second argument is the number of bind parameters, zero because this query has no
    // placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false asks DBUtil not to copy the cursor into memory and null passes no cancellation signal,
    // so rows are read straight from the live cursor.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Looking columns up by name throws if one is missing, so a renamed column fails here at
      // once instead of reading the wrong field.
      final int _cursorIndexOfUserCode = CursorUtil.getColumnIndexOrThrow(_cursor, "userCode");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_name");
      final int _cursorIndexOfPortraitUri = CursorUtil.getColumnIndexOrThrow(_cursor, "portrait_uri");
      // Sized from the row count; an empty table yields an empty list, never null.
      final List<UserCache> _result = new ArrayList<UserCache>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UserCache _item;
        final String _tmpUserCode;
        _tmpUserCode = _cursor.getString(_cursorIndexOfUserCode);
        final String _tmpUserName;
        _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
        final String _tmpPortraitUri;
        _tmpPortraitUri = _cursor.getString(_cursorIndexOfPortraitUri);
        _item = new UserCache(_tmpUserCode,_tmpUserName,_tmpPortraitUri);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query in finally keeps both from leaking when
      // mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public UserCache getUserInfo(final String userCode) {
    // Selects by userCode; only the first matching row is read below.
    final String _sql = "SELECT * FROM user_cache WHERE userCode =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userCode);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUserCode = CursorUtil.getColumnIndexOrThrow(_cursor, "userCode");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_name");
      final int _cursorIndexOfPortraitUri = CursorUtil.getColumnIndexOrThrow(_cursor, "portrait_uri");
      final UserCache _result;
      // moveToFirst is false when nothing matches, and the method then returns null, which callers
      // must handle.
      if(_cursor.moveToFirst()) {
        final String _tmpUserCode;
        _tmpUserCode = _cursor.getString(_cursorIndexOfUserCode);
        final String _tmpUserName;
        _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
        final String _tmpPortraitUri;
        _tmpPortraitUri = _cursor.getString(_cursorIndexOfPortraitUri);
        _result = new UserCache(_tmpUserCode,_tmpUserName,_tmpPortraitUri);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<GroupCache> getGroupInfos() {
    final String _sql = "SELECT * FROM group_cache";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfGroupCode = CursorUtil.getColumnIndexOrThrow(_cursor, "groupCode");
      final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "group_name");
      final int _cursorIndexOfPortraitUri = CursorUtil.getColumnIndexOrThrow(_cursor, "portrait_uri");
      final List<GroupCache> _result = new ArrayList<GroupCache>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final GroupCache _item;
        final String _tmpGroupCode;
        _tmpGroupCode = _cursor.getString(_cursorIndexOfGroupCode);
        final String _tmpGroupName;
        _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
        final String _tmpPortraitUri;
        _tmpPortraitUri = _cursor.getString(_cursorIndexOfPortraitUri);
        _item = new GroupCache(_tmpGroupCode,_tmpGroupName,_tmpPortraitUri);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<GroupCache>> getLiveGroupInfos() {
    final String _sql = "SELECT * FROM group_cache";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table list names group_cache as the table to watch and false means the callable does not
    // run in a transaction; the callable below is re-run to refresh the LiveData after group_cache
    // is invalidated while it is observed.
    return __db.getInvalidationTracker().createLiveData(new String[]{"group_cache"}, false, new Callable<List<GroupCache>>() {
      @Override
      public List<GroupCache> call() throws Exception {
        // Each run reuses the same bound _statement created above, so it is released only in
        // finalize rather than after each query; the cursor, though, is closed on every run.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfGroupCode = CursorUtil.getColumnIndexOrThrow(_cursor, "groupCode");
          final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "group_name");
          final int _cursorIndexOfPortraitUri = CursorUtil.getColumnIndexOrThrow(_cursor, "portrait_uri");
          final List<GroupCache> _result = new ArrayList<GroupCache>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final GroupCache _item;
            final String _tmpGroupCode;
            _tmpGroupCode = _cursor.getString(_cursorIndexOfGroupCode);
            final String _tmpGroupName;
            _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
            final String _tmpPortraitUri;
            _tmpPortraitUri = _cursor.getString(_cursorIndexOfPortraitUri);
            _item = new GroupCache(_tmpGroupCode,_tmpGroupName,_tmpPortraitUri);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Returns the pooled query only when the callable is garbage-collected, since it may be
      // executed many times before then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public GroupCache getGroupInfo(final String groupCode) {
    // Same lookup as getUserInfo but on group_cache; a null or unknown groupCode makes this return
    // null.
    final String _sql = "SELECT * FROM group_cache WHERE groupCode =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (groupCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupCode);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfGroupCode = CursorUtil.getColumnIndexOrThrow(_cursor, "groupCode");
      final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "group_name");
      final int _cursorIndexOfPortraitUri = CursorUtil.getColumnIndexOrThrow(_cursor, "portrait_uri");
      final GroupCache _result;
      // Only the first row is mapped; any further matches are ignored.
      if(_cursor.moveToFirst()) {
        final String _tmpGroupCode;
        _tmpGroupCode = _cursor.getString(_cursorIndexOfGroupCode);
        final String _tmpGroupName;
        _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
        final String _tmpPortraitUri;
        _tmpPortraitUri = _cursor.getString(_cursorIndexOfPortraitUri);
        _result = new GroupCache(_tmpGroupCode,_tmpGroupName,_tmpPortraitUri);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<GroupMemberCache> getGroupMembers() {
    // Reads every member of every group with no filter.
    final String _sql = "SELECT * FROM group_member_cache";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserCode = CursorUtil.getColumnIndexOrThrow(_cursor, "user_code");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_name");
      final int _cursorIndexOfPortraitUri = CursorUtil.getColumnIndexOrThrow(_cursor, "portrait_uri");
      final int _cursorIndexOfMentionedName = CursorUtil.getColumnIndexOrThrow(_cursor, "mentioned_name");
      final List<GroupMemberCache> _result = new ArrayList<GroupMemberCache>(_cursor.getCount());
      // The constructor takes five fields without id; for example a row (m1, u1, g1, Ann, p.png,
      // Annie) builds a member from u1, g1, Ann, p.png and Annie, then setId assigns m1.
      while(_cursor.moveToNext()) {
        final GroupMemberCache _item;
        final String _tmpUserCode;
        _tmpUserCode = _cursor.getString(_cursorIndexOfUserCode);
        final String _tmpGroupId;
        _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
        final String _tmpUserName;
        _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
        final String _tmpPortraitUri;
        _tmpPortraitUri = _cursor.getString(_cursorIndexOfPortraitUri);
        final String _tmpMentionedName;
        _tmpMentionedName = _cursor.getString(_cursorIndexOfMentionedName);
        _item = new GroupMemberCache(_tmpUserCode,_tmpGroupId,_tmpUserName,_tmpPortraitUri,_tmpMentionedName);
        // id is read after construction because the constructor has no id parameter; skipping
        // setId would leave the loaded id unset.
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public GroupMemberCache getGroupMember(final String userCode, final String groupId) {
    // Lookup by the pair of user and group; the two placeholders are bound at positions 1 and 2
    // below.
    final String _sql = "SELECT * FROM group_member_cache WHERE user_code =? AND group_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (userCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userCode);
    }
    // Binding a null for either argument makes its equality test never true, so the query matches
    // nothing and the method returns null.
    _argIndex = 2;
    if (groupId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserCode = CursorUtil.getColumnIndexOrThrow(_cursor, "user_code");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_name");
      final int _cursorIndexOfPortraitUri = CursorUtil.getColumnIndexOrThrow(_cursor, "portrait_uri");
      final int _cursorIndexOfMentionedName = CursorUtil.getColumnIndexOrThrow(_cursor, "mentioned_name");
      final GroupMemberCache _result;
      // Only the first matching row becomes the result, the rest are ignored; no row yields null.
      if(_cursor.moveToFirst()) {
        final String _tmpUserCode;
        _tmpUserCode = _cursor.getString(_cursorIndexOfUserCode);
        final String _tmpGroupId;
        _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
        final String _tmpUserName;
        _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
        final String _tmpPortraitUri;
        _tmpPortraitUri = _cursor.getString(_cursorIndexOfPortraitUri);
        final String _tmpMentionedName;
        _tmpMentionedName = _cursor.getString(_cursorIndexOfMentionedName);
        _result = new GroupMemberCache(_tmpUserCode,_tmpGroupId,_tmpUserName,_tmpPortraitUri,_tmpMentionedName);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        // As in the list reads, the id is applied after the five-field constructor.
        _result.setId(_tmpId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<GroupMemberCache> getGroupMembers(final String groupId) {
    // Filters on group_id only, returning every cached member of that group.
    final String _sql = "SELECT * FROM group_member_cache WHERE group_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (groupId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserCode = CursorUtil.getColumnIndexOrThrow(_cursor, "user_code");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_name");
      final int _cursorIndexOfPortraitUri = CursorUtil.getColumnIndexOrThrow(_cursor, "portrait_uri");
      final int _cursorIndexOfMentionedName = CursorUtil.getColumnIndexOrThrow(_cursor, "mentioned_name");
      // A group with no cached members gives an empty list rather than null.
      final List<GroupMemberCache> _result = new ArrayList<GroupMemberCache>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final GroupMemberCache _item;
        final String _tmpUserCode;
        _tmpUserCode = _cursor.getString(_cursorIndexOfUserCode);
        final String _tmpGroupId;
        _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
        final String _tmpUserName;
        _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
        final String _tmpPortraitUri;
        _tmpPortraitUri = _cursor.getString(_cursorIndexOfPortraitUri);
        final String _tmpMentionedName;
        _tmpMentionedName = _cursor.getString(_cursorIndexOfMentionedName);
        _item = new GroupMemberCache(_tmpUserCode,_tmpGroupId,_tmpUserName,_tmpPortraitUri,_tmpMentionedName);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        // Each member gets its stored id via setId after construction, the same two-step mapping
        // used by the other member reads.
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Reports that this DAO needs no type converters, which is why the empty list is returned.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
