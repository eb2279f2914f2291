package com.welsalia.wifi.bean;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Properties;

import javax.activation.CommandMap;
import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.activation.MailcapCommandMap;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Supplies credentials through getPasswordAuthentication, which reads username and password when
 * it is called.
 */
public class Mail extends Authenticator {
    private String host="smtp.126.com";
    private String port="25";
    private String username="";
    private String password="";
    private String from="";
    private String[] to;
    private String subject="";
    private String body="";
    private boolean debuggable=false;
    private boolean auth=true;
    private Multipart multipart = new MimeMultipart();

    public Mail() {
        // Adds handler lines for html, xml, plain text, multipart and rfc822 content before any
        // message is built.
        MailcapCommandMap mc =(MailcapCommandMap)CommandMap.getDefaultCommandMap();
        mc.addMailcap("text/html;; x-java-content-handler=com.sun.mail.handlers.texthtml");
        mc.addMailcap("text/xml;; x-java-content-handler=com.sun.mail.handlers.textxml");
        mc.addMailcap("text/plain;; x-java-content-handler=com.sun.mail.handlers.textplain");
        mc.addMailcap("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipartmixed");
        mc.addMailcap("message/rfc822;; x-java-content-handler=com.sun.mail.handlers.messagerfc822");
        CommandMap.setDefaultCommandMap(mc);
    }


    public Mail(String user, String pass) {
        this();
        setUsername(user);
        setPassword(pass);
    }

    /**
     * Rebuilt on every send, so changes to host, port, auth or debug take effect on the next send.
     */
    private Properties setProperties() {
        Properties props = new Properties();
        props.put("mail.smtp.host",host);
        if(debuggable) {
            props.put("mail.debug", "true");
        }
        if(auth) {
            props.put("mail.smtp.auth", "true");
        }
        // Switches to TLS before AUTH whenever the server offers STARTTLS.
        props.put("mail.smtp.starttls.enable", "true");

        props.put("mail.smtp.port",port);

        return props;
    }

    /**
     * Each call adds one part named by the given path to the kept multipart. Nothing here removes
     * parts between sends.
     */
    public void addAttachment(String filename) throws MessagingException {
        BodyPart messageBodyPart= new MimeBodyPart();
        DataSource source = new FileDataSource(filename);
        System.out.println(source.getName());
        messageBodyPart.setDataHandler(new DataHandler(source));
        messageBodyPart.setFileName(filename);
        multipart.addBodyPart(messageBodyPart);
    }

    public String getBody() {
        return body;
    }

    public String getFrom() {
        return from;
    }

    public String getHost() {
        return host;
    }

    public Multipart getMultipart() {
        return multipart;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(username, password);
    }

    public String getPort() {
        return port;
    }

    public String getSubject() {
        return subject;
    }

    public String[] getTo() {
        return to;
    }

    public String getUsername() {
        return username;
    }

    public boolean isAuth() {
        return auth;
    }

    public boolean isDebuggable() {
        return debuggable;
    }

    public boolean sendEmail() throws UnsupportedEncodingException, MessagingException {
        Properties props=setProperties();

        System.out.println(username);
        System.out.println(to.length);
        System.out.println(from);
        System.out.println(subject);
        System.out.println(body);
        // Sends only when every field is non-empty and at least one recipient exists. Otherwise it
        // returns false without sending. setTo must have been called first, because to.length is
        // read.
        if (!username.equals("") && !password.equals("") && to.length > 0 &&
                !from.equals("") && !subject.equals("") && !body.equals("")) {
            Session session = Session.getInstance(props, this);

            MimeMessage message = new MimeMessage(session);

            // The display name is fixed to "Test" whatever the sender is.
            message.setFrom(new InternetAddress(from,"Test"));

            InternetAddress[] toAddresses = new InternetAddress[to.length];
            for(int i = 0; i < to.length; i++) { // To get the array of addresses
                toAddresses[i] = new InternetAddress(to[i]);
            }
            message.setRecipients(Message.RecipientType.TO, toAddresses);

            message.setSubject(subject);
            message.setSentDate(new Date());

            message.setText(body);

            // True means the send call returned. Failures arrive as exceptions, not as false.
            Transport.send(message);
            return true;
        } else {
            return false;
        }
    }

    public boolean sendMultipartEmail() throws UnsupportedEncodingException, MessagingException {

        Properties props=setProperties();
        // Same preconditions as sendEmail.
        if (!username.equals("") && !password.equals("") && to.length > 0 && !from.equals("")
                && !subject.equals("") && !body.equals("")) {
            Session session = Session.getInstance(props, this);

            MimeMessage message = new MimeMessage(session);

            message.setFrom(new InternetAddress(from,"Test"));
            InternetAddress[] toAddresses = new InternetAddress[to.length];
            for (int i = 0; i < to.length; i++) { // To get the array of addresses
                toAddresses[i] = new InternetAddress(to[i]);
            }
            message.setRecipients(Message.RecipientType.TO, toAddresses);
            message.setSubject(subject);
            message.setSentDate(new Date());

            // The body goes into the same multipart that holds the attachments, so add attachments
            // before calling this. It is taken out again after the send, so the next send adds
            // only its own body.
            BodyPart messageBodyPart = new MimeBodyPart();
            messageBodyPart.setText(body);
            multipart.addBodyPart(messageBodyPart);
            message.setContent(multipart);
            try {
                Transport.send(message);
            } finally {
                multipart.removeBodyPart(messageBodyPart);
            }
            return true;
        } else {
            return false;
        }
    }

    public void setAuth(boolean auth) {
        this.auth = auth;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setDebuggable(boolean debuggable) {
        this.debuggable = debuggable;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setHost(String host) {
        this.host = host;
    }

    /**
     * Replaces the multipart together with any attachments already added to it.
     */
    public void setMultipart(Multipart multipart) {
        this.multipart = multipart;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTo(String[] to) {
        this.to = to;
    }

    public void setUsername(String user) {
        this.username = user;
    }

}
