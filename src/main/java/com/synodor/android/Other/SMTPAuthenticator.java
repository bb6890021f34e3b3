/*
 * Supplies fixed SMTP credentials to JavaMail when a mail session asks for a login.
 */
package com.synodor.android.Other;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

public class SMTPAuthenticator extends Authenticator {

    @Override
    public PasswordAuthentication getPasswordAuthentication() {
     // Returns the credentials only when both constants are non-empty; otherwise it returns null,
     // so no login is offered.
     if( (USERNAME != null) &&
     (USERNAME.length() > 0) &&
     (PASSWORD != null) &&
     (PASSWORD.length() > 0) ) {

     return new PasswordAuthentication(USERNAME, PASSWORD);
     }

     else {
     return null;
     }
    }

    private static final String USERNAME = "smtp-user@mail.example";
    private static final String PASSWORD = "YOUR_SMTP_PASSWORD";
}
