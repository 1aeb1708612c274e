// Stand-in for the linphone SIP SDK's error (org.linphone.core.LinphoneCoreException, old API),
// which no registry here serves.
package org.linphone.core;

public class LinphoneCoreException extends Exception {
    public LinphoneCoreException(String message) {
        super(message);
    }
}
