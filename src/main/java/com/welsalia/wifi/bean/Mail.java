package com.welsalia.wifi.bean;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Properties;

import javax.a.a_2;
import javax.a.f;
import javax.a.h;
import javax.a.j;
import javax.b.b.l;
import javax.b.c_2;
import javax.b.d;
import javax.b.k;
import javax.b.n;
import javax.b.r;
import javax.b.t;

/**
 * Supplies credentials through getPasswordAuthentication, which reads username and password when
 * it is called.
 */
public class Mail extends c_2 {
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
    private k multipart = new l();

    public Mail() {
        // Adds handler lines for html, xml, plain text, multipart and rfc822 content before any
        // message is built.
        j mc =(j)a_2.a();
        mc.b("text/html;; x-java-content-handler=com.sun.mail.handlers.texthtml");
        mc.b("text/xml;; x-java-content-handler=com.sun.mail.handlers.textxml");
        mc.b("text/plain;; x-java-content-handler=com.sun.mail.handlers.textplain");
        mc.b("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipartmixed");
        mc.b("message/rfc822;; x-java-content-handler=com.sun.mail.handlers.messagerfc822");
        a_2.a(mc);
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

        props.put("mail.smtp.port",port);

        return props;
    }

    /**
     * Each call adds one part named by the given path to the kept multipart. Nothing here removes
     * parts between sends.
     */
    public void addAttachment(String filename) throws javax.b.j {
        d messageBodyPart= new javax.b.b.j();
        f source = new h(filename);
        System.out.println(source.c());
        messageBodyPart.a(new javax.a.d(source));
        messageBodyPart.a(filename);
        multipart.a(messageBodyPart);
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

    public k getMultipart() {
        return multipart;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public n getPasswordAuthentication() {
        return new n(username, password);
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

    public boolean sendEmail() throws UnsupportedEncodingException, javax.b.j {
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
            r session = r.a(props, this);

            javax.b.b.k message = new javax.b.b.k(session);

            // The display name is fixed to "Test" whatever the sender is.
            message.a(new javax.b.b.f(from,"Test"));

            javax.b.b.f[] toAddresses = new javax.b.b.f[to.length];
            for(int i = 0; i < to.length; i++) { // To get the array of addresses
                toAddresses[i] = new javax.b.b.f(to[i]);
            }
            message.a(javax.b.b.k.a_2.a, toAddresses);

            message.e(subject);
            message.a(new Date());

            message.b("sdsdsdsdsdsdsdsd");

            // True means the send call returned. Failures arrive as exceptions, not as false.
            t.a(message);
            return true;
        } else {
            return false;
        }
    }

    public boolean sendMultipartEmail() throws UnsupportedEncodingException, javax.b.j {

        Properties props=setProperties();
        // Same preconditions as sendEmail.
        if (!username.equals("") && !password.equals("") && to.length > 0 && !from.equals("")
                && !subject.equals("") && !body.equals("")) {
            r session = r.a(props, this);

            javax.b.b.k message = new javax.b.b.k(session);

            message.a(new javax.b.b.f(from,"Test"));
            javax.b.b.f[] toAddresses = new javax.b.b.f[to.length];
            for (int i = 0; i < to.length; i++) { // To get the array of addresses
                toAddresses[i] = new javax.b.b.f(to[i]);
            }
            message.a(javax.b.b.k.a_2.a, toAddresses);
            message.e(subject);
            message.a(new Date());

            // The body goes into the same multipart that holds the attachments, so add attachments
            // before calling this.
            d messageBodyPart = new javax.b.b.j();
            messageBodyPart.b(body);
            multipart.a(messageBodyPart);
            message.a(multipart);
            t.a(message);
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
    public void setMultipart(k multipart) {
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
