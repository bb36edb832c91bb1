/*
 * Keeps a map from host name to the list of users allowed on it. A host mapped to an empty list
 * allows every user, and a host absent from the map allows none. The string constructor fills the
 * map through add, isAuthorized reads it, and toString writes it back in the same "host = user,
 * user : host" form. Host names match exactly, while user names are lowercased on every add,
 * remove and check.
 */
package cl.solnoria.core.util.security;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HostUserACL {
	private Map entries = new HashMap();

	public HostUserACL() {
	}

	public HostUserACL(String aclSpec) {
		// Formato: host = usuario, usuario : host : ...
		// Un host sin usuarios autoriza a todos los usuarios.

		String[] entries = aclSpec.split(":");
		for (int i = 0; i < entries.length; i++) {
			String entry = entries[i].trim();
			int index = entry.indexOf('=');
			// An entry with a '=' is skipped if it starts with '=' or is shorter than three
			// characters. An entry with no '=' at all is added as a bare host open to every user.
			if (index <= 0 || entry.length() < 3) {
				if (index == -1 && !entry.equals("")) {
					add(entry);
				}
			} else {
				String host = entry.substring(0, index).trim();
				String userPart = entry.substring(index + 1).trim();
				String[] userEntries = userPart.split(",");
				// A user part made only of commas splits to an empty array, so the host is added
				// open to all.
				if (userEntries.length == 0) {
					add(host);
				} else {
					for (int j = 0; j < userEntries.length; j++) {
						String user = userEntries[j].trim();
						if (!user.equals("")) {
							add(host, user);
						}
					}
				}
			}
		}
	}

	public void add(String host) {
		// This replaces any existing list, so adding a host that is already listed opens it to
		// every user.
		entries.put(host, new ArrayList());
	}

	public void add(String host, String user) {
		List users = (List) entries.get(host);
		if (users == null) {
			add(host);
			users = (List) entries.get(host);
		}
		// Lowercasing before the duplicate check means "X" and "x" are stored once.
		user = user.toLowerCase();
		if (!users.contains(user)) {
			users.add(user);
		}
	}

	public void remove(String host) {
		entries.remove(host);
	}

	public void remove(String host, String user) {
		List users = (List) entries.get(host);
		user = user.toLowerCase();
		if (users != null) {
			users.remove(user);
		}
	}

	public boolean isAuthorized(String host, String user) {
		List users = (List) entries.get(host);
		if (users == null) {
			return false;
		} else if (users.size() == 0) {
			return true;
		}
		user = user.toLowerCase();
		return users.contains(user);
	}

	public String toString() {
		String s = "";
		Set keySet = entries.keySet();
		for (Iterator iterator = keySet.iterator(); iterator.hasNext();) {
			String host = (String) iterator.next();
			List users = (List) entries.get(host);
			if (users.size() == 0) {
				s += host + " : ";
			} else {
				s += host + " = ";
				for (int i = 0; i < users.size(); i++) {
					String user = (String) users.get(i);
					s += user;
					if (i + 1 < users.size()) {
						s += ", ";
					}
				}
				s += " : ";
			}
		}
		// Drops the " : " separator left after the last host.
		if (s.length() > 0) {
			s = s.substring(0, s.length() - 3);
		}
		return s;
	}
}
