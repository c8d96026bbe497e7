/*
 * Maintains the saved-account list for the login screen by merging accounts stored locally with
 * passwords, kept in LoginPrefs as pipe-separated strings, with usernames passed in by the caller.
 * The constructor loads both into mergedUsers, oldest first and most recent last, at most 10
 * entries. addUser and removeUser then update localUsers, usernames and mergedUsers together and
 * write localUsers back to prefs. Caller-provided names carry the placeholder password "auto". The
 * static helpers match by username scanning from the end, so among duplicates the newest entry is
 * found.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.LoginPrefs;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class LoginUserList {
	public Context context;

	public LinkedList history;
	public LinkedList usernames;
	public LinkedList localUsers;
	public LinkedList mergedUsers;

	public LoginUserList(Context context, LinkedList list) {
		history = new LinkedList();
		usernames = new LinkedList();
		localUsers = new LinkedList();
		mergedUsers = new LinkedList();
		this.context = context;
		// history keeps its own copy of the caller's names, while loadUsers reads the original
		// list.
		if (list != null)
			history.addAll(list);
		loadUsers(list);
	}

	public void addUser(String input, String password) {
		// Removing before appending moves an existing account to the end, marking it most recent
		// instead of duplicating it.
		removeEntry(localUsers, input);
		addEntry(localUsers, input, password);
		int localSize = localUsers.size();
		int limit = 10;
		int excess;
		// Drops from the front: with 11 entries excess is 1 and index 0 goes; with 12, index 1
		// then index 0 go, leaving the newest 10.
		for (excess = localSize - limit; excess > 0; excess--)
			localUsers.remove(excess - 1);

		String prevInput = null;
		boolean remove;

		remove = false;
		for (Iterator iterator = usernames.iterator(); iterator.hasNext();) {
			prevInput = (String) iterator.next();
			if (!prevInput.equals(input)) {
				continue;
			}
			remove = true;
			break;

		}

		if (remove) {
			usernames.remove(prevInput);
		}
		usernames.add(input);

		removeEntry(mergedUsers, input);
		addEntry(mergedUsers, input, password);
		// With 11 entries join is 1, the pre-decrement makes it 0 and index 0 is removed; with 10
		// entries the loop starts at -1 and removes nothing.
		int join = mergedUsers.size() - 10;
		if (join >= 0) {
			for (join--; join >= 0; join--)
				mergedUsers.remove(join);

		}
		saveLocalUsers();
		logList("\u672C\u5730\u5217\u8868(\u6700\u8FD1\u5728\u540E)", localUsers);
		logList("\u5408\u5E76\u5217\u8868(\u6700\u8FD1\u5728\u540E)", mergedUsers);
	}

	public void removeUser(boolean isRemoveFromUsernames, String delInput) {
		if (isRemoveFromUsernames) {
			usernames.remove(delInput);
		}
		removeEntry(mergedUsers, delInput);
		// Prefs are rewritten only when the name was a local user; names known only from the
		// caller's list are dropped in memory only.
		boolean isRemoveFromLocal = removeEntry(localUsers, delInput);
		if (isRemoveFromLocal) {
			saveLocalUsers();
			TraceLog.debug("Plug.UserManager",
					new Object[] { (new StringBuilder("delete username = "))
							.append(delInput).toString() });
		}
		logList("\u672C\u5730\u5217\u8868(\u6700\u8FD1\u5728\u540E)", localUsers);
		logList("\u5408\u5E76\u5217\u8868(\u6700\u8FD1\u5728\u540E)", mergedUsers);
	}

	public UserEntry getLastUser() {
		if (mergedUsers.size() > 0) {
			UserEntry userEntry = (UserEntry) mergedUsers.getLast();
			return userEntry;
		} else {
			return null;
		}
	}

	public UserEntry getLastSavedUser() {
		int num = -1;
		int size = mergedUsers.size();
		int k = 0;
		// Walks from newest to oldest and returns the first entry with a non-empty username, or
		// null when there is none.
		for (k = size - 1; k >= 0; k--) {
			UserEntry option = (UserEntry) mergedUsers.get(k);
			if (option != null && !TextUtils.isEmpty(option.getUsername())) {
				num = k;
				break;
			}
		}
		if (size > 0 && num >= 0) {
			return (UserEntry) mergedUsers.get(num);
		} else {
			return null;
		}
	}

	public String getPasswordFor(String s) {
		return findPassword(mergedUsers, s);
	}

	public boolean hasUsers() {
		return mergedUsers.size() > 0;
	}

	/**
	 * Names come out newest first; an empty list gives null rather than an empty array.
	 */
	public String[] getUsernames() {
		int mergedUsersSize = mergedUsers.size();
		if (mergedUsersSize > 0) {
			List list = new ArrayList();
			for (int i = mergedUsersSize - 1; i >= 0; i--) {
				UserEntry userEntry = (UserEntry) mergedUsers.get(i);
				if (userEntry != null) {
					list.add(userEntry.getUsername());
				}
			}
			int listSize = list.size();
			if (listSize > 0) {
				String[] strs = new String[listSize];
				for (int i = 0; i < listSize; i++) {
					strs[i] = (String) list.get(i);
				}
				return strs;
			}

		}
		return null;
	}

	public UserEntry getUser(String username) {
		int mergedUsersSize = mergedUsers.size();
		for (int i = 0; i < mergedUsersSize; i++) {
			UserEntry option = (UserEntry) mergedUsers.get(i);
			if (option != null && option.getUsername().equals(username)) {
				return option;
			}
		}
		return null;
	}

	public static class UserEntry {
		public String username;
		public String password;

		public UserEntry(String un, String pw) {
			this.username = un;
			this.password = pw;
		}

		/**
		 * Only a 32-character value that is not one of the markers "none" or "auto" counts as a
		 * real stored password.
		 */
		public boolean hasValidPassword() {
			if (!TextUtils.isEmpty(this.password)
					&& !this.password.equals("none")
					&& !this.password.equals("auto")
					&& 32 == password.length()) {
				return true;
			}
			return false;
		}

		public String getUsername() {
			return username;
		}

		public String getPassword() {
			return password;
		}

	}

	private void loadUsers(LinkedList logined) {
		int loginedSize;
		int start;
		readLocalUsers();
		usernames.clear();
		mergedUsers.clear();
		// This branch runs when local users exist or no caller list was given; a non-null caller
		// list with no local users goes to the else branch, so notOverloads is filled only when
		// localSize is above 0.
		if (localUsers.size() > 0 || logined == null) {
			int localSize = localUsers.size();

			int freeSlots = 10 - localSize;
			if (logined != null && logined.size() > 0 && freeSlots > 0) {
				LinkedList notOverloads = new LinkedList();
				String username;
				Iterator iterator;

				if (localSize > 0) {
					for (iterator = logined.iterator(); iterator.hasNext();) {
						username = (String) iterator.next();
						boolean containUser = containsUser(localUsers, username);
						if (!containUser) {
							notOverloads.add(username);
						}
					}
				}

				int notOverloadsSize = notOverloads.size();
				if (notOverloadsSize > 0) {
					// With 7 local users there are 3 free slots; given 5 caller names not stored
					// locally, start is 2 and indices 2 to 4, the newest three, are added.
					start = notOverloadsSize > freeSlots ? notOverloadsSize - freeSlots : 0;
					for (int index = start; index < notOverloadsSize; index++) {
						String attr = (String) notOverloads.get(index);
						usernames.add(attr);
						addEntry(mergedUsers, attr, "auto");
					}
				}
			}
			// Local users are appended after the caller-only names, so stored accounts rank as
			// more recent and getLastUser returns one of them.
			if (localSize > 0 && localSize <= 10) {
				mergedUsers.addAll(localUsers);
			}
		} else {
			start = 0;
			loginedSize = logined.size();
			if (loginedSize > 0) {
				// No local users: only the last 10 caller names are kept, so 12 names give start
				// 2.
				int i = logined.size() - 10;
				if (i >= 0) {
					start = i;
				}
				while (start < loginedSize) {
					String s = (String) logined.get(start);
					usernames.add(s);
					addEntry(mergedUsers, s, "auto");
					start++;
				}
			}
		}
		logList("\u672C\u5730\u5217\u8868(\u6700\u8FD1\u5728\u540E)", localUsers);
		logList("\u7EC4\u5408\u5217\u8868(\u6700\u8FD1\u5728\u540E)", mergedUsers);
	}

	private void readLocalUsers() {
		localUsers.clear();
		int i = 0;
		String sun = LoginPrefs.getSavedUsernames(context);
		String sps = LoginPrefs.getSavedPasswords(context);
		if (!TextUtils.isEmpty(sun) && !TextUtils.isEmpty(sps)) {
			TraceLog.debug("USER_LIST", new Object[] {
					"\u8BFB\u53D6\u672C\u5730\u7528\u6237(\u6700\u8FD1\u5728\u540E):", sun });

			// stored passwords are masked in the log
			TraceLog.debug("USER_LIST", "\u8BFB\u53D6\u672C\u5730\u5BC6\u7801(\u6700\u8FD1\u5728\u540E):", "***");
			String un[] = sun.split("\\|");
			String ps[] = sps.split("\\|");
			if (un != null && ps != null) {
				// Names and passwords pair by position, extra items on the longer side are
				// ignored, and only the last 10 pairs load; 12 names with 11 passwords give count
				// 11 and load indices 1 to 10.
				int count = Math.min(un.length, ps.length);
				i = count > 10 ? count - 10 : 0;
				for (; i < count; i++)
					addEntry(localUsers, un[i], ps[i]);
			}
		}
	}

	private void saveLocalUsers() {
		StringBuilder sb_un = new StringBuilder();
		StringBuilder sb_ps = new StringBuilder();
		String s;
		String s1;
		// The password is appended in the loop's update clause, after the body has read s1, so
		// both strings keep the same order and separators.
		for (Iterator iterator = localUsers.iterator(); iterator.hasNext(); sb_ps
				.append(sb_ps.length() != 0 ? "|" + s1 : s1)) {
			UserEntry u = (UserEntry) iterator.next();
			s = u.getUsername();
			s1 = u.getPassword();
			sb_un.append(sb_un.length() != 0 ? "|" + s : s);
		}

		TraceLog.debug("USER_LIST", new Object[] { (new StringBuilder(
				"\u4FDD\u5B58\u672C\u5730\u7528\u6237(\u6700\u8FD1\u5728\u540E):"))
				.append(sb_un.toString()).toString() });
		// stored passwords are masked in the log
		TraceLog.debug("USER_LIST", new Object[] { (new StringBuilder(
				"\u4FDD\u5B58\u672C\u5730\u5BC6\u7801(\u6700\u8FD1\u5728\u540E):"))
				.append("***").toString() });
		LoginPrefs.saveUsernames(context, sb_un.toString());
		LoginPrefs.savePasswords(context,
				sb_ps.toString());
	}

	public static boolean addEntry(LinkedList list, String username,
			String password) {
		UserEntry addItem = new UserEntry(username, password);
		return list.add(addItem);
	}

	/**
	 * Removes only the newest matching entry; older duplicates stay in the list.
	 */
	public static boolean removeEntry(LinkedList list, String username) {
		for (int k = list.size() - 1; k >= 0; k--) {
			UserEntry u = (UserEntry) list.get(k);
			if (u.getUsername().equals(username)) {
				return list.remove(u);
			}
		}

		return false;
	}

	public static boolean containsUser(LinkedList list, String username) {
		for (int k = list.size() - 1; k >= 0; k--) {
			UserEntry u = (UserEntry) list.get(k);
			if (u.getUsername().equals(username)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns null when the name is absent and "auto" for names that came only from the caller's
	 * list.
	 */
	public static String findPassword(LinkedList list, String username) {
		for (int k = list.size() - 1; k >= 0; k--) {
			UserEntry u = (UserEntry) list.get(k);
			if (u.getUsername().equals(username)) {
				String ret = u.getPassword();
				return ret;
			}
		}

		return null;
	}

	public static void logList(String logTag, LinkedList list) {
		// Does nothing unless debug logging is on; otherwise builds two aligned lines, one with
		// names and one with masked passwords, with a space before the first entry and "|" before
		// each later one.
		if (!TraceLog.isDebugEnabled())
			return;
		if (list != null) {

			TraceLog.debug("USER_LIST", new Object[] { logTag + " list size="
					+ list.size() });
			if (list.size() > 0) {
				String lines[] = new String[2];
				lines[0] = "";
				lines[1] = "";
				Iterator iterator = list.iterator();
				while (iterator.hasNext()) {
					UserEntry eu = (UserEntry) iterator.next();
					String aj = ((UserEntry) list.getFirst()).equals(eu) ? " "
							: "|";
					String s1 = eu.getUsername();
					// passwords are masked in the log
					String s2 = "***";
					lines[0] += aj;
					lines[1] += aj;
					lines[0] += s1;
					lines[1] += s2;
				}
				TraceLog.debug("USER_LIST", new Object[] { logTag + lines[0] });
				TraceLog.debug("USER_LIST", new Object[] { logTag + lines[1] });
			}
		} else {

			TraceLog.debug("USER_LIST", new Object[] { logTag + " list==null" });
		}
	}

	/**
	 * Returns the live list, so changes made by the caller alter this object's state without being
	 * saved to prefs.
	 */
	public LinkedList getLocalUsers() {
		return localUsers;
	}
}
