/*
 * Builds one JavaMail session at construction with SMTP authentication and STARTTLS on, and
 * registers itself as that session's authenticator, so each send signs in with the stored user and
 * password. sendMail then makes a fresh message per call and hands it to Transport.
 */
package com.synodor.android.Other;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends plain-text mail over SMTP, signed in as the given user. The server is Gmail's unless the
 * settings smtp.host and smtp.port (system properties) name another.
 */
public class GMailSender extends Authenticator {
    private String user;
    private String password;
    private Session session;

    public GMailSender(String user, String password) {
        this.user = user;
        this.password = password;

        Properties props = new Properties();
        // The two system properties are read only here, so changing them later does not affect a
        // sender that already exists.
        props.setProperty("mail.smtp.host", System.getProperty("smtp.host", "smtp.gmail.com"));
        props.setProperty("mail.smtp.port", System.getProperty("smtp.port", "587"));
        props.setProperty("mail.smtp.auth", "true");
        props.setProperty("mail.smtp.starttls.enable", "true");
        session = Session.getInstance(props, this);
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        // JavaMail calls this when the server asks for credentials.
        return new PasswordAuthentication(user, password);
    }

    // recipients is a comma-separated list of addresses
    public synchronized void sendMail(String subject, String body, String sender, String recipients) throws MessagingException {
        // Synchronized so sends on one instance run one at a time; a malformed sender or recipient
        // list throws before anything is sent.
        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(sender));
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
        message.setSubject(subject);
        message.setText(body);
        Transport.send(message);
    }
}
