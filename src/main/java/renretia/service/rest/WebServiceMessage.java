package renretia.service.rest;

/**
 * A message for the client, written as {"message": "..."}.
 */
public class WebServiceMessage {

    private final String message;

    public WebServiceMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

}
