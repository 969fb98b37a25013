package jallera.com.sms.standin;

/** Part of the backend stand-in: one backend action: reads the request's params, works on the database, answers a body. */
public interface Action {
    String ERROR = "error";

    String run(Request request) throws Exception;
}
