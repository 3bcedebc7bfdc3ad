/*
 * Stores and reads group-member rows in the im_group_member table through Room, turning each row
 * into a GroupMemberDB of fifteen columns and back. Writes go through one insert-or-replace
 * adapter and two shared DELETE statements, and each write runs in its own transaction on the
 * database held in __db. Reads come in two kinds. Synchronous methods query, map and release their
 * statement at once. LiveData methods bind their query once and let the invalidation tracker
 * re-run it whenever im_group_member changes. Every read maps columns by name into the same
 * constructor order, so the entity, the INSERT column list and the read mapping must change
 * together.
 */
package com.ixbebex.crm.database;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ixbebex.crm.im.service.GroupMemberDB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements ImGroupMemberDao against a single RoomDatabase; the unchecked-warning suppression
 * applies to the whole class.
 */
@SuppressWarnings("unchecked")
public final class ImGroupMemberDao_Impl implements ImGroupMemberDao {
  /**
   * The database that all statements here are compiled against; every method uses its transactions
   * and invalidation tracker, and it is set once in the constructor.
   */
  private final RoomDatabase __db;

  /**
   * Holds the compiled INSERT OR REPLACE and binds a GroupMemberDB into its fifteen placeholders;
   * both insertGroupMember overloads share it.
   */
  private final EntityInsertionAdapter<GroupMemberDB> __insertionAdapterOfGroupMemberDB;

  /**
   * Reusable compiled DELETE keyed by group and user, acquired and released around each
   * two-argument delGroupMember call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelGroupMember;

  /**
   * Reusable compiled DELETE keyed by group only, used by the one-argument delGroupMember; the _1
   * suffix only keeps it apart from the other overload's statement.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelGroupMember_1;

  /**
   * Builds the adapter and both statements without compiling any SQL yet; each createQuery string
   * is read when Room first needs the compiled statement.
   */
  public ImGroupMemberDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGroupMemberDB = new EntityInsertionAdapter<GroupMemberDB>(__db) {
      @Override
      public String createQuery() {
        // When a row clashes with a uniqueness constraint of im_group_member, SQLite deletes the
        // clashing row and inserts this one, so re-inserting a member overwrites every column
        // instead of failing. The column order here fixes the placeholder numbers used in bind
        // below.
        return "INSERT OR REPLACE INTO `im_group_member` (`group_id`,`user_id`,`nickname`,`role`,`created_at`,`created_time`,`updated_at`,`updated_time`,`portrait_uri`,`gender`,`phone`,`deleted`,`pinyin_letter`,`sort_pingying`,`first_pinyinletter`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Binds each getter to the placeholder whose position matches the column list: group_id is
      // 1, nickname 3, portrait_uri 9 and first_pinyinletter 15. String getters that return null
      // are bound as SQL NULL so that every position is filled.
      @Override
      public void bind(SupportSQLiteStatement stmt, GroupMemberDB value) {
        if (value.getGroupId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getGroupId());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserId());
        }
        if (value.getNickname() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getNickname());
        }
        // role comes from a primitive int, so it has no null branch and is widened to long; for
        // example, role 2 is stored as the integer 2.
        stmt.bindLong(4, value.getRole());
        if (value.getCreatedAt() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCreatedAt());
        }
        if (value.getCreatedTime() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCreatedTime());
        }
        if (value.getUpdatedAt() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUpdatedAt());
        }
        if (value.getUpdatedTime() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getUpdatedTime());
        }
        if (value.getPortraitUri() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getPortraitUri());
        }
        if (value.getGender() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getGender());
        }
        if (value.getPhone() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getPhone());
        }
        // deleted is the second int column, at position 12; like role it is always bound, never
        // NULL.
        stmt.bindLong(12, value.getDeleted());
        if (value.getPinyinLetter() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getPinyinLetter());
        }
        if (value.getSortPingying() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getSortPingying());
        }
        if (value.getFirstPinyinLetter() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getFirstPinyinLetter());
        }
      }
    };
    // Statement for removing one member, matching both keys; it is compiled on first acquire and
    // reused afterwards.
    this.__preparedStmtOfDelGroupMember = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM im_group_member WHERE group_id=? AND user_id=?";
        return _query;
      }
    };
    // Statement for removing every member row of a group at once.
    this.__preparedStmtOfDelGroupMember_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM im_group_member WHERE group_id=?";
        return _query;
      }
    };
  }

  /**
   * Inserts the whole list in one transaction, so either every row is written or, if any insert
   * throws, none is. An empty list commits an empty transaction.
   */
  @Override
  public void insertGroupMember(final List<GroupMemberDB> groupMemberDB) {
    // Room's guard that throws if this blocking call is made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Binds and executes the shared insert once per element, in list order; an element that
      // clashes with an earlier one replaces it.
      __insertionAdapterOfGroupMemberDB.insert(groupMemberDB);
      // Marks the transaction for commit; an exception skips this step, so endTransaction in
      // finally rolls back instead.
      __db.setTransactionSuccessful();
    } finally {
      // Runs on every path, committing if marked successful and rolling back otherwise; without it
      // the transaction would stay open on this thread.
      __db.endTransaction();
    }
  }

  /**
   * Single-row form of the list insert with the same transaction wrap, so a failed insert leaves
   * nothing behind.
   */
  @Override
  public void insertGroupMember(final GroupMemberDB groupMemberDB) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfGroupMemberDB.insert(groupMemberDB);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes the row matching both groupId and userId. A null argument is bound as NULL, and since
   * NULL never equals anything in SQL, such a call deletes nothing.
   */
  @Override
  public void delGroupMember(final String groupId, final String userId) {
    __db.assertNotSuspendingTransaction();
    // Takes the cached compiled statement, or a fresh one if another caller holds it; it must be
    // handed back through release in the finally block.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelGroupMember.acquire();
    // Arguments are bound before the transaction starts, numbered in the order their placeholders
    // appear in the DELETE text.
    int _argIndex = 1;
    if (groupId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, groupId);
    }
    _argIndex = 2;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    // The DELETE runs in its own transaction; if the caller already holds one, this nests inside
    // it and commits only with the outer transaction.
    __db.beginTransaction();
    try {
      // The count of removed rows is discarded; when the transaction ends, Room's invalidation
      // tracker sees the table change and re-runs live queries on im_group_member.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing after endTransaction frees the cached statement for the next caller; without it
      // every later call would compile a new statement.
      __preparedStmtOfDelGroupMember.release(_stmt);
    }
  }

  /**
   * Deletes every row of the group in one statement; zero matching rows is not an error, and a
   * null groupId matches no rows.
   */
  @Override
  public void delGroupMember(final String groupId) {
    __db.assertNotSuspendingTransaction();
    // Uses the group-only statement, which is separate from the two-key one so each keeps its own
    // compiled form.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelGroupMember_1.acquire();
    int _argIndex = 1;
    if (groupId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, groupId);
    }
    __db.beginTransaction();
    try {
      // A single DELETE removes all of the group's rows together, so observers see the group empty
      // in one change rather than member by member.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelGroupMember_1.release(_stmt);
    }
  }

  /**
   * Returns a LiveData listing the group's members sorted by sort_pingying, re-queried whenever
   * im_group_member changes. The query runs on Room's query executor while the LiveData is
   * observed, not on the calling thread.
   */
  @Override
  public LiveData<List<GroupMemberDB>> getGroupMember(final String groupId) {
    // ORDER BY on this text column uses SQLite's default binary comparison, so rows with NULL
    // sort_pingying come first and "b" sorts after "Z", because uppercase letters have lower
    // codes.
    final String _sql = "SELECT * FROM im_group_member WHERE group_id=? ORDER by im_group_member.sort_pingying";
    // Taken from Room's shared pool with room for one argument and bound here only once; every
    // re-run of the callable reuses these bindings, so groupId stays fixed for the LiveData's
    // lifetime.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (groupId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupId);
    }
    // Watching only im_group_member means changes to other tables never trigger a re-query; false
    // means the callable does not run inside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"im_group_member"}, false, new Callable<List<GroupMemberDB>>() {
      @Override
      public List<GroupMemberDB> call() throws Exception {
        // The cursor is not copied (false) and has no cancellation signal (null); it is closed in
        // finally after each run.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per run, before the loop; a missing column
          // throws instead of reading the wrong slot.
          final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
          final int _cursorIndexOfRole = CursorUtil.getColumnIndexOrThrow(_cursor, "role");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "created_time");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
          final int _cursorIndexOfUpdatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_time");
          final int _cursorIndexOfPortraitUri = CursorUtil.getColumnIndexOrThrow(_cursor, "portrait_uri");
          final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
          final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
          final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
          final int _cursorIndexOfPinyinLetter = CursorUtil.getColumnIndexOrThrow(_cursor, "pinyin_letter");
          final int _cursorIndexOfSortPingying = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_pingying");
          final int _cursorIndexOfFirstPinyinLetter = CursorUtil.getColumnIndexOrThrow(_cursor, "first_pinyinletter");
          // Presized with the row count; no matching rows yields an empty list, never null.
          final List<GroupMemberDB> _result = new ArrayList<GroupMemberDB>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final GroupMemberDB _item;
            final String _tmpGroupId;
            // getString returns null for a NULL cell, so nullable text columns come back as null
            // on the entity.
            _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            final String _tmpNickname;
            _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
            final int _tmpRole;
            _tmpRole = _cursor.getInt(_cursorIndexOfRole);
            final String _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
            final String _tmpCreatedTime;
            _tmpCreatedTime = _cursor.getString(_cursorIndexOfCreatedTime);
            final String _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
            final String _tmpUpdatedTime;
            _tmpUpdatedTime = _cursor.getString(_cursorIndexOfUpdatedTime);
            final String _tmpPortraitUri;
            _tmpPortraitUri = _cursor.getString(_cursorIndexOfPortraitUri);
            final String _tmpGender;
            _tmpGender = _cursor.getString(_cursorIndexOfGender);
            final String _tmpPhone;
            _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
            final int _tmpDeleted;
            _tmpDeleted = _cursor.getInt(_cursorIndexOfDeleted);
            final String _tmpPinyinLetter;
            _tmpPinyinLetter = _cursor.getString(_cursorIndexOfPinyinLetter);
            final String _tmpSortPingying;
            _tmpSortPingying = _cursor.getString(_cursorIndexOfSortPingying);
            final String _tmpFirstPinyinLetter;
            _tmpFirstPinyinLetter = _cursor.getString(_cursorIndexOfFirstPinyinLetter);
            // Arguments must stay in the order of GroupMemberDB's constructor parameters; swapping
            // two String columns would still compile but silently exchange their values.
            _item = new GroupMemberDB(_tmpGroupId,_tmpUserId,_tmpNickname,_tmpRole,_tmpCreatedAt,_tmpCreatedTime,_tmpUpdatedAt,_tmpUpdatedTime,_tmpPortraitUri,_tmpGender,_tmpPhone,_tmpDeleted,_tmpPinyinLetter,_tmpSortPingying,_tmpFirstPinyinLetter);
            _result.add(_item);
          }
          // The finally block closes the cursor before the list reaches the LiveData and its
          // observers.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Returns the pooled statement when this callable is garbage-collected; the statement has to
      // outlive every re-run of call(), so it cannot be released in call's finally as the
      // synchronous reads do.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Same live list as getGroupMember, but ordered by the integer role ascending; for example, role
   * 0 comes before role 2, and members sharing a role come in no defined order.
   */
  @Override
  public LiveData<List<GroupMemberDB>> getGroupMemberRole(final String groupId) {
    final String _sql = "SELECT * FROM im_group_member WHERE group_id=? ORDER by im_group_member.role";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (groupId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupId);
    }
    return __db.getInvalidationTracker().createLiveData(new String[]{"im_group_member"}, false, new Callable<List<GroupMemberDB>>() {
      @Override
      public List<GroupMemberDB> call() throws Exception {
        // Runs again after each change to im_group_member, always with the groupId bound at
        // creation; the mapping below matches getGroupMember's, and only the SQL differs.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
          final int _cursorIndexOfRole = CursorUtil.getColumnIndexOrThrow(_cursor, "role");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "created_time");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
          final int _cursorIndexOfUpdatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_time");
          final int _cursorIndexOfPortraitUri = CursorUtil.getColumnIndexOrThrow(_cursor, "portrait_uri");
          final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
          final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
          final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
          final int _cursorIndexOfPinyinLetter = CursorUtil.getColumnIndexOrThrow(_cursor, "pinyin_letter");
          final int _cursorIndexOfSortPingying = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_pingying");
          final int _cursorIndexOfFirstPinyinLetter = CursorUtil.getColumnIndexOrThrow(_cursor, "first_pinyinletter");
          final List<GroupMemberDB> _result = new ArrayList<GroupMemberDB>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final GroupMemberDB _item;
            final String _tmpGroupId;
            _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            final String _tmpNickname;
            _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
            final int _tmpRole;
            _tmpRole = _cursor.getInt(_cursorIndexOfRole);
            final String _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
            final String _tmpCreatedTime;
            _tmpCreatedTime = _cursor.getString(_cursorIndexOfCreatedTime);
            final String _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
            final String _tmpUpdatedTime;
            _tmpUpdatedTime = _cursor.getString(_cursorIndexOfUpdatedTime);
            final String _tmpPortraitUri;
            _tmpPortraitUri = _cursor.getString(_cursorIndexOfPortraitUri);
            final String _tmpGender;
            _tmpGender = _cursor.getString(_cursorIndexOfGender);
            final String _tmpPhone;
            _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
            final int _tmpDeleted;
            _tmpDeleted = _cursor.getInt(_cursorIndexOfDeleted);
            final String _tmpPinyinLetter;
            _tmpPinyinLetter = _cursor.getString(_cursorIndexOfPinyinLetter);
            final String _tmpSortPingying;
            _tmpSortPingying = _cursor.getString(_cursorIndexOfSortPingying);
            final String _tmpFirstPinyinLetter;
            _tmpFirstPinyinLetter = _cursor.getString(_cursorIndexOfFirstPinyinLetter);
            _item = new GroupMemberDB(_tmpGroupId,_tmpUserId,_tmpNickname,_tmpRole,_tmpCreatedAt,_tmpCreatedTime,_tmpUpdatedAt,_tmpUpdatedTime,_tmpPortraitUri,_tmpGender,_tmpPhone,_tmpDeleted,_tmpPinyinLetter,_tmpSortPingying,_tmpFirstPinyinLetter);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Synchronous lookup of one member by group and user, run on the calling thread. It returns null
   * when no row matches or either argument is null.
   */
  @Override
  public GroupMemberDB getGroupMember(final String groupId, final String userId) {
    final String _sql = "SELECT * FROM im_group_member WHERE group_id=? AND user_id=?";
    // Two placeholders: group first, then user, matching the _argIndex values bound below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (groupId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupId);
    }
    _argIndex = 2;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    // Checked after binding but before the query; the read itself is not wrapped in a transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
      final int _cursorIndexOfRole = CursorUtil.getColumnIndexOrThrow(_cursor, "role");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "created_time");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
      final int _cursorIndexOfUpdatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_time");
      final int _cursorIndexOfPortraitUri = CursorUtil.getColumnIndexOrThrow(_cursor, "portrait_uri");
      final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
      final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfPinyinLetter = CursorUtil.getColumnIndexOrThrow(_cursor, "pinyin_letter");
      final int _cursorIndexOfSortPingying = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_pingying");
      final int _cursorIndexOfFirstPinyinLetter = CursorUtil.getColumnIndexOrThrow(_cursor, "first_pinyinletter");
      final GroupMemberDB _result;
      // Only the first row is mapped; if several rows matched the pair, the rest are ignored.
      if(_cursor.moveToFirst()) {
        final String _tmpGroupId;
        _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpNickname;
        _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
        final int _tmpRole;
        _tmpRole = _cursor.getInt(_cursorIndexOfRole);
        final String _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
        final String _tmpCreatedTime;
        _tmpCreatedTime = _cursor.getString(_cursorIndexOfCreatedTime);
        final String _tmpUpdatedAt;
        _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
        final String _tmpUpdatedTime;
        _tmpUpdatedTime = _cursor.getString(_cursorIndexOfUpdatedTime);
        final String _tmpPortraitUri;
        _tmpPortraitUri = _cursor.getString(_cursorIndexOfPortraitUri);
        final String _tmpGender;
        _tmpGender = _cursor.getString(_cursorIndexOfGender);
        final String _tmpPhone;
        _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
        final int _tmpDeleted;
        _tmpDeleted = _cursor.getInt(_cursorIndexOfDeleted);
        final String _tmpPinyinLetter;
        _tmpPinyinLetter = _cursor.getString(_cursorIndexOfPinyinLetter);
        final String _tmpSortPingying;
        _tmpSortPingying = _cursor.getString(_cursorIndexOfSortPingying);
        final String _tmpFirstPinyinLetter;
        _tmpFirstPinyinLetter = _cursor.getString(_cursorIndexOfFirstPinyinLetter);
        _result = new GroupMemberDB(_tmpGroupId,_tmpUserId,_tmpNickname,_tmpRole,_tmpCreatedAt,_tmpCreatedTime,_tmpUpdatedAt,_tmpUpdatedTime,_tmpPortraitUri,_tmpGender,_tmpPhone,_tmpDeleted,_tmpPinyinLetter,_tmpSortPingying,_tmpFirstPinyinLetter);
      } else {
        // With no row, null is returned rather than an empty entity, so callers must null-check.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Unlike the LiveData reads, this statement serves one query only, so it goes back to the
      // pool right after the cursor closes.
      _statement.release();
    }
  }

  /**
   * Live list of the group's rows whose role equals 2, sorted by sort_pingying; it applies the
   * same filter as getGroupMemberForRole(groupId, 2) but can be observed.
   */
  @Override
  public LiveData<List<GroupMemberDB>> getGroupMemberOnlyManager(final String groupId) {
    // The role value is written into the SQL as a literal, so only groupId is bound and the pool
    // slot holds one argument.
    final String _sql = "SELECT * FROM im_group_member WHERE group_id=? AND role=2 ORDER by im_group_member.sort_pingying";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (groupId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupId);
    }
    // Shares the invalidation setup of the other live reads, so any insert or delete on
    // im_group_member refreshes this filtered list too.
    return __db.getInvalidationTracker().createLiveData(new String[]{"im_group_member"}, false, new Callable<List<GroupMemberDB>>() {
      @Override
      public List<GroupMemberDB> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
          final int _cursorIndexOfRole = CursorUtil.getColumnIndexOrThrow(_cursor, "role");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "created_time");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
          final int _cursorIndexOfUpdatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_time");
          final int _cursorIndexOfPortraitUri = CursorUtil.getColumnIndexOrThrow(_cursor, "portrait_uri");
          final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
          final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
          final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
          final int _cursorIndexOfPinyinLetter = CursorUtil.getColumnIndexOrThrow(_cursor, "pinyin_letter");
          final int _cursorIndexOfSortPingying = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_pingying");
          final int _cursorIndexOfFirstPinyinLetter = CursorUtil.getColumnIndexOrThrow(_cursor, "first_pinyinletter");
          final List<GroupMemberDB> _result = new ArrayList<GroupMemberDB>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final GroupMemberDB _item;
            final String _tmpGroupId;
            _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            final String _tmpNickname;
            _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
            final int _tmpRole;
            _tmpRole = _cursor.getInt(_cursorIndexOfRole);
            final String _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
            final String _tmpCreatedTime;
            _tmpCreatedTime = _cursor.getString(_cursorIndexOfCreatedTime);
            final String _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
            final String _tmpUpdatedTime;
            _tmpUpdatedTime = _cursor.getString(_cursorIndexOfUpdatedTime);
            final String _tmpPortraitUri;
            _tmpPortraitUri = _cursor.getString(_cursorIndexOfPortraitUri);
            final String _tmpGender;
            _tmpGender = _cursor.getString(_cursorIndexOfGender);
            final String _tmpPhone;
            _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
            final int _tmpDeleted;
            _tmpDeleted = _cursor.getInt(_cursorIndexOfDeleted);
            final String _tmpPinyinLetter;
            _tmpPinyinLetter = _cursor.getString(_cursorIndexOfPinyinLetter);
            final String _tmpSortPingying;
            _tmpSortPingying = _cursor.getString(_cursorIndexOfSortPingying);
            final String _tmpFirstPinyinLetter;
            _tmpFirstPinyinLetter = _cursor.getString(_cursorIndexOfFirstPinyinLetter);
            _item = new GroupMemberDB(_tmpGroupId,_tmpUserId,_tmpNickname,_tmpRole,_tmpCreatedAt,_tmpCreatedTime,_tmpUpdatedAt,_tmpUpdatedTime,_tmpPortraitUri,_tmpGender,_tmpPhone,_tmpDeleted,_tmpPinyinLetter,_tmpSortPingying,_tmpFirstPinyinLetter);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Blocking form that takes the role as a parameter and returns a plain list, which is re-read
   * only when called again.
   */
  @Override
  public List<GroupMemberDB> getGroupMemberForRole(final String groupId, final int role) {
    final String _sql = "SELECT * FROM im_group_member WHERE group_id=? AND role=? ORDER by im_group_member.sort_pingying";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (groupId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupId);
    }
    _argIndex = 2;
    // role is an int, so it has no null case and is bound as a long; role 2 binds the integer 2
    // and matches rows stored as 2.
    _statement.bindLong(_argIndex, role);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
      final int _cursorIndexOfRole = CursorUtil.getColumnIndexOrThrow(_cursor, "role");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "created_time");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
      final int _cursorIndexOfUpdatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_time");
      final int _cursorIndexOfPortraitUri = CursorUtil.getColumnIndexOrThrow(_cursor, "portrait_uri");
      final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
      final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfPinyinLetter = CursorUtil.getColumnIndexOrThrow(_cursor, "pinyin_letter");
      final int _cursorIndexOfSortPingying = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_pingying");
      final int _cursorIndexOfFirstPinyinLetter = CursorUtil.getColumnIndexOrThrow(_cursor, "first_pinyinletter");
      final List<GroupMemberDB> _result = new ArrayList<GroupMemberDB>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final GroupMemberDB _item;
        final String _tmpGroupId;
        _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpNickname;
        _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
        final int _tmpRole;
        _tmpRole = _cursor.getInt(_cursorIndexOfRole);
        final String _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
        final String _tmpCreatedTime;
        _tmpCreatedTime = _cursor.getString(_cursorIndexOfCreatedTime);
        final String _tmpUpdatedAt;
        _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
        final String _tmpUpdatedTime;
        _tmpUpdatedTime = _cursor.getString(_cursorIndexOfUpdatedTime);
        final String _tmpPortraitUri;
        _tmpPortraitUri = _cursor.getString(_cursorIndexOfPortraitUri);
        final String _tmpGender;
        _tmpGender = _cursor.getString(_cursorIndexOfGender);
        final String _tmpPhone;
        _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
        final int _tmpDeleted;
        _tmpDeleted = _cursor.getInt(_cursorIndexOfDeleted);
        final String _tmpPinyinLetter;
        _tmpPinyinLetter = _cursor.getString(_cursorIndexOfPinyinLetter);
        final String _tmpSortPingying;
        _tmpSortPingying = _cursor.getString(_cursorIndexOfSortPingying);
        final String _tmpFirstPinyinLetter;
        _tmpFirstPinyinLetter = _cursor.getString(_cursorIndexOfFirstPinyinLetter);
        _item = new GroupMemberDB(_tmpGroupId,_tmpUserId,_tmpNickname,_tmpRole,_tmpCreatedAt,_tmpCreatedTime,_tmpUpdatedAt,_tmpUpdatedTime,_tmpPortraitUri,_tmpGender,_tmpPhone,_tmpDeleted,_tmpPinyinLetter,_tmpSortPingying,_tmpFirstPinyinLetter);
        _result.add(_item);
      }
      // An empty list comes back when nothing matches.
      return _result;
    } finally {
      _cursor.close();
      // The cursor and the pooled statement are both released on every path, including when
      // mapping throws.
      _statement.release();
    }
  }

  /**
   * Live search within one group: a row matches if its sort_pingying or its nickname contains the
   * mobile text anywhere. Results are sorted by sort_pingying.
   */
  @Override
  public LiveData<List<GroupMemberDB>> getSearchGroupMember(final String groupId, final String mobile) {
    // '%' || ? || '%' wraps the argument in wildcards, so the text "li" becomes the pattern %li%.
    // SQLite's LIKE ignores ASCII letter case by default, and a % or _ inside the argument also
    // acts as a wildcard. The parentheses keep the OR inside the group_id filter.
    final String _sql = "SELECT * FROM im_group_member WHERE group_id=? AND  (im_group_member.sort_pingying like '%' || ? || '%' OR im_group_member.nickname like '%' || ? || '%') ORDER by im_group_member.sort_pingying";
    // Three placeholders: groupId first, then the same mobile string twice, once for each LIKE.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (groupId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupId);
    }
    _argIndex = 2;
    // A null mobile makes both patterns NULL, so neither LIKE is true and the list comes back
    // empty.
    if (mobile == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, mobile);
    }
    _argIndex = 3;
    // This binding repeats the one above; if the search text is ever transformed, both must change
    // together.
    if (mobile == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, mobile);
    }
    // Re-queries on every change to im_group_member, so a search result refreshes as members are
    // added or removed while the search text stays the same.
    return __db.getInvalidationTracker().createLiveData(new String[]{"im_group_member"}, false, new Callable<List<GroupMemberDB>>() {
      @Override
      public List<GroupMemberDB> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
          final int _cursorIndexOfRole = CursorUtil.getColumnIndexOrThrow(_cursor, "role");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "created_time");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
          final int _cursorIndexOfUpdatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_time");
          final int _cursorIndexOfPortraitUri = CursorUtil.getColumnIndexOrThrow(_cursor, "portrait_uri");
          final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
          final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
          final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
          final int _cursorIndexOfPinyinLetter = CursorUtil.getColumnIndexOrThrow(_cursor, "pinyin_letter");
          final int _cursorIndexOfSortPingying = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_pingying");
          final int _cursorIndexOfFirstPinyinLetter = CursorUtil.getColumnIndexOrThrow(_cursor, "first_pinyinletter");
          final List<GroupMemberDB> _result = new ArrayList<GroupMemberDB>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final GroupMemberDB _item;
            final String _tmpGroupId;
            _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            final String _tmpNickname;
            _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
            final int _tmpRole;
            _tmpRole = _cursor.getInt(_cursorIndexOfRole);
            final String _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
            final String _tmpCreatedTime;
            _tmpCreatedTime = _cursor.getString(_cursorIndexOfCreatedTime);
            final String _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
            final String _tmpUpdatedTime;
            _tmpUpdatedTime = _cursor.getString(_cursorIndexOfUpdatedTime);
            final String _tmpPortraitUri;
            _tmpPortraitUri = _cursor.getString(_cursorIndexOfPortraitUri);
            final String _tmpGender;
            _tmpGender = _cursor.getString(_cursorIndexOfGender);
            final String _tmpPhone;
            _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
            final int _tmpDeleted;
            _tmpDeleted = _cursor.getInt(_cursorIndexOfDeleted);
            final String _tmpPinyinLetter;
            _tmpPinyinLetter = _cursor.getString(_cursorIndexOfPinyinLetter);
            final String _tmpSortPingying;
            _tmpSortPingying = _cursor.getString(_cursorIndexOfSortPingying);
            final String _tmpFirstPinyinLetter;
            _tmpFirstPinyinLetter = _cursor.getString(_cursorIndexOfFirstPinyinLetter);
            _item = new GroupMemberDB(_tmpGroupId,_tmpUserId,_tmpNickname,_tmpRole,_tmpCreatedAt,_tmpCreatedTime,_tmpUpdatedAt,_tmpUpdatedTime,_tmpPortraitUri,_tmpGender,_tmpPhone,_tmpDeleted,_tmpPinyinLetter,_tmpSortPingying,_tmpFirstPinyinLetter);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Reports that no type converters are needed, because every column maps directly to a String or
   * an int.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
