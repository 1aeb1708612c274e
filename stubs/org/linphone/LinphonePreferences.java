// Stand-in for linphone's settings (org.linphone.LinphonePreferences), part of the linphone SIP stack
// that no registry here serves. It keeps in memory, for the process, the SIP accounts and settings
// SipManager writes: a new account is filled field by field and added by saveNewAccount().
package org.linphone;

import org.linphone.core.LinphoneCoreException;

import java.util.ArrayList;
import java.util.List;

public class LinphonePreferences {
    private static LinphonePreferences instance;

    private static class Account {
        String userId;
        String username;
        String password;
        String domain;
        String proxy;
    }

    private final List<Account> accounts = new ArrayList<>();
    private Account newAccount = new Account();
    private int defaultAccount = 0;
    private boolean wifiOnly;
    private String preferredVideoSize;

    public static synchronized LinphonePreferences instance() {
        if (instance == null) {
            instance = new LinphonePreferences();
        }
        return instance;
    }

    public synchronized int getAccountCount() {
        return accounts.size();
    }

    public synchronized String getAccountUserId(int n) {
        return accounts.get(n).userId;
    }

    public synchronized String getAccountDomain(int n) {
        return accounts.get(n).domain;
    }

    public synchronized String getAccountPassword(int n) {
        return accounts.get(n).password;
    }

    /**
     * SipManager calls this on an account it is about to delete; no registration runs here to undo.
     */
    public void Alt(int n) {
    }

    public synchronized void deleteAccount(int n) {
        accounts.remove(n);
        if (defaultAccount >= accounts.size()) {
            defaultAccount = 0;
        }
    }

    public void setNewAccountUserId(String userId) {
        newAccount.userId = userId;
    }

    public void setNewAccountUsername(String username) {
        newAccount.username = username;
    }

    public void setNewAccountPassword(String password) {
        newAccount.password = password;
    }

    public void setNewAccountDomain(String domain) {
        newAccount.domain = domain;
    }

    public void setNewAccountProxy(String proxy) {
        newAccount.proxy = proxy;
    }

    public synchronized void saveNewAccount() throws LinphoneCoreException {
        if (newAccount.username == null || newAccount.domain == null) {
            throw new LinphoneCoreException("A new account needs a username and a domain");
        }
        accounts.add(newAccount);
        newAccount = new Account();
    }

    public void setDefaultAccount(int n) {
        defaultAccount = n;
    }

    public void setWifiOnlyEnabled(boolean enable) {
        wifiOnly = enable;
    }

    public void setPreferredVideoSize(String size) {
        preferredVideoSize = size;
    }
}
