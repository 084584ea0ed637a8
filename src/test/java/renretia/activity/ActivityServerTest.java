/*
 * Drives the running server end to end with real HTTP calls and checks the response, the events
 * posted on the program's bus and the captured log text. The server, the log buffer and the event
 * list are shared by every test, and only the list is emptied before each one. One test skips HTTP
 * and calls the activity module directly with its own settings.
 */
package renretia.activity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.inject.Guice;
import com.google.inject.Injector;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import renretia.event.QueryEvent;
import renretia.event.RequestEvent;
import renretia.fig.Fig;
import renretia.http.event.ClickEvent;

/**
 * Starts the program as its main does, on a free port, and calls each job over HTTP. A subscriber
 * of the test's own on the program's event bus reads what was posted; the log shows what was tracked.
 */
class ActivityServerTest {

    /**
     * Holds all standard error once start redirects it, from before the server starts, so start-up
     * lines are caught too. It is never emptied, so a log check can match lines from earlier
     * tests.
     */
    private static final ByteArrayOutputStream log = new ByteArrayOutputStream();
    /**
     * Filled in posting order by the subscriber. Loops clear it per request so that onlyEvent sees
     * only one request's events.
     */
    private static final List<Object> events = new ArrayList<>();
    private static final HttpClient client = HttpClient.newHttpClient();
    private static Server server;
    private static String base;

    @BeforeAll
    static void start() throws Exception {
        System.setErr(new PrintStream(log, true));
        ActivityServer activity = new ActivityServer();
        // Port 0 lets Jetty bind a free port, and the real one is read back from the first
        // connector.
        server = activity.start(0);
        base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        // The injector is set only while server.start runs the context listener, so registering
        // has to wait until here. EventBus is bound to one instance, so this is the bus the
        // program posts on.
        activity.injector.getInstance(EventBus.class).register(new Object() {
            @Subscribe
            public void record(Object event) {
                events.add(event);
            }
        });
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    @BeforeEach
    void clearEvents() {
        events.clear();
    }

    /**
     * Posts the JSON to the path, or gets the path where json is null.
     */
    private static HttpResponse<String> send(String path, String json, String... headers) throws Exception {
        // Headers come as name, value pairs, the form Builder.headers takes. Without a body the
        // builder keeps its default GET. An empty string still posts, with an empty body, as the
        // refusal test needs.
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path));
        if (headers.length > 0) {
            request.headers(headers);
        }
        if (json != null) {
            request.header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(json));
        }
        return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    private static String cookie(HttpResponse<String> response, String name) {
        // Returns the text between name= and the first ';' of a matching Set-Cookie header, or
        // null when no such cookie was set. For example, renretia_visitor=abc; Path=/ gives abc.
        return response.headers().allValues("Set-Cookie").stream().filter(c -> c.startsWith(name + "="))
            .map(c -> c.substring(name.length() + 1, c.indexOf(';'))).findFirst().orElse(null);
    }

    private static <T> T onlyEvent(Class<T> type) {
        // Fails unless exactly one event was posted, building the message only on failure, and
        // returns that event cast to the type.
        assertEquals(1, events.size(), events::toString);
        return assertInstanceOf(type, events.get(0));
    }

    @Test
    void startLoadsTheModuleAndTracksWithTheShippedSettings() throws Exception {
        // Uses the settings in fig.json on the classpath. The logged line shows the event's simple
        // class name, then its entries.
        send("/activity/requests", "{\"path\": \"/start\", \"pageTitle\": \"Start\"}");
        assertTrue(log.toString().contains("Activity tracking framework module loaded."));
        assertTrue(log.toString().contains("Tracked RequestEvent {"));
        assertTrue(log.toString().contains("path=/start"));
    }

    @Test
    void trackingIsOffOnlyForAPresentNonEmptyFalse() throws Exception {
        // Maps each settings text to the expected outcome: a missing group, a missing key, an
        // empty value and true all enable tracking, and only false disables it.
        Map<String, Boolean> enabledBySettings = Map.of(
            "{}", true,
            "{\"activity\": {\"tracking\": {}}}", true,
            "{\"activity\": {\"tracking\": {\"enabled\": \"\"}}}", true,
            "{\"activity\": {\"tracking\": {\"enabled\": \"true\"}}}", true,
            "{\"activity\": {\"tracking\": {\"enabled\": \"false\"}}}", false);
        for (Map.Entry<String, Boolean> settings : enabledBySettings.entrySet()) {
            Fig fig = new Fig(new ObjectMapper().readTree(settings.getKey()));
            AtomicBoolean enabled = new AtomicBoolean();
            // enableTracking only records the call, and the injector holds nothing but this Fig,
            // so the settings alone decide the outcome. The settings text names the failing case.
            new ActivityModule() {
                @Override
                protected void enableTracking(Injector injector) {
                    enabled.set(true);
                }
            }.afterInjectorInitialised(Guice.createInjector(binder -> binder.bind(Fig.class).toInstance(fig)));
            assertEquals(settings.getValue(), enabled.get(), settings.getKey());
        }
    }

    @Test
    void pageRequestIsTrackedWithTheVisitor() throws Exception {
        // No cookie is sent, so a new visitor id must be made, set as a cookie and carried by the
        // event as user_id.
        HttpResponse<String> response = send("/activity/requests", "{\"path\": \"/home\", \"pageTitle\": \"Home\"}");
        assertEquals(200, response.statusCode());
        assertEquals("{}", response.body());
        RequestEvent event = onlyEvent(RequestEvent.class);
        assertEquals("/home", event.get("path"));
        assertEquals("Home", event.get("pageTitle"));
        assertEquals(cookie(response, "renretia_visitor"), event.get("user_id"));
    }

    @Test
    void visitorKeepsTheIdOfItsCookie() throws Exception {
        // The cookie's id v1 is reused and no new cookie is set.
        HttpResponse<String> response = send("/activity/requests", "{}", "Cookie", "renretia_visitor=v1");
        assertNull(cookie(response, "renretia_visitor"));
        assertEquals("v1", onlyEvent(RequestEvent.class).get("user_id"));
    }

    @Test
    void emptyBodyIsRefusedAndNothingTracked() throws Exception {
        // Maps each endpoint to the word in its refusal. An empty body must give 403 with, e.g.,
        // {"message":"Missing request event"} and post nothing.
        Map<String, String> messages = Map.of("/activity/requests", "request", "/activity/queries", "request", "/activity/clicks", "click");
        for (Map.Entry<String, String> endpoint : messages.entrySet()) {
            HttpResponse<String> response = send(endpoint.getKey(), "");
            assertEquals(403, response.statusCode());
            assertEquals("{\"message\":\"Missing " + endpoint.getValue() + " event\"}", response.body());
        }
        assertTrue(events.isEmpty());
    }

    @Test
    void searchQueryIsTrackedAndKeptInACookie() throws Exception {
        // The body holds the posted QueryEvent's own id. The event keeps red%20shoes as received,
        // while the cookie named after visitor v2 holds red+shoes, which is what CookieUtils' URL
        // encoding gives for red shoes.
        HttpResponse<String> response = send("/activity/queries",
            "{\"path\": \"/search\", \"pageTitle\": \"Search\", \"query\": {\"q\": \"red%20shoes\", \"page\": 2}}",
            "Cookie", "renretia_visitor=v2");
        QueryEvent event = onlyEvent(QueryEvent.class);
        assertEquals("{\"id\":\"" + event.getId() + "\"}", response.body());
        assertEquals("red%20shoes", event.getQuery().getValue().getActualAsString());
        assertEquals("/search", event.get("path"));
        assertEquals("Search", event.get("pageTitle"));
        assertEquals("v2", event.get("user_id"));
        assertEquals("red+shoes", cookie(response, "tk.query.ctx_v2"));
    }

    @Test
    void searchTermIsReadFromEachJsonFormAndItsAbsenceTracksARequest() throws Exception {
        // A list gives its first item and a number gives its text, as WebserviceUtils.translate
        // followed by QueryFactory.fromParameters would: ["boots","hats"] gives boots and 42 gives
        // "42".
        Map<String, String> termByQuery = Map.of("{\"q\": [\"boots\", \"hats\"]}", "boots", "{\"q\": 42}", "42");
        for (Map.Entry<String, String> query : termByQuery.entrySet()) {
            events.clear();
            send("/activity/queries", "{\"query\": " + query.getKey() + "}");
            assertEquals(query.getValue(), onlyEvent(QueryEvent.class).getQuery().getValue().getActualAsString());
        }
        // A null query, a query without q and a query with an empty q make no Query, so a plain
        // RequestEvent is posted and the body is {}.
        for (String query : List.of("null", "{}", "{\"q\": \"\", \"page\": 2}")) {
            events.clear();
            HttpResponse<String> response = send("/activity/queries", "{\"path\": \"/search\", \"query\": " + query + "}");
            assertEquals("{}", response.body());
            assertEquals("/search", onlyEvent(RequestEvent.class).get("path"));
            assertFalse(events.get(0) instanceof QueryEvent);
        }
    }

    @Test
    void jsonClickIsTrackedWithEveryField() throws Exception {
        HttpResponse<String> response = send("/activity/clicks",
            "{\"url\": \"http://example.org/a\", \"label\": \"A\", \"query\": {\"q\": \"shoes\"}, \"pos\": 3, \"offset\": 10,"
                + " \"type\": \"result\", \"platform\": \"web\", \"id\": \"r1\", \"colour\": \"red\"}",
            "X-Remote-User", "alice", "Cookie", "renretia_visitor=v3");
        assertEquals(200, response.statusCode());
        assertEquals("", response.body());
        ClickEvent event = onlyEvent(ClickEvent.class);
        assertEquals("http://example.org/a", event.getUrl());
        assertEquals("alice", event.getUser());
        assertEquals("v3", event.getContext().get("user_id"));
        assertEquals("A", event.getLabel());
        assertEquals("shoes", event.getQuery().getValue().getActualAsString());
        assertEquals(3, event.getPos());
        assertEquals(10, event.getOffset());
        assertEquals("result", event.getType());
        assertEquals("web", event.getPlatform());
        assertEquals("r1", event.getId());
        // Equality comes from HashMap, so this checks entries only: every named JSON field went to
        // its own field and just the unknown colour remains.
        assertEquals(Map.of("colour", "red"), event);
    }

    @Test
    void clickOverGetIsTrackedWithEveryParameter() throws Exception {
        // Over GET every parameter, named ones too, stays as a string entry, and offset and pos
        // are also parsed into numbers.
        send("/activity/click?url=http://example.org/b&offset=5&pos=2&colour=blue", null);
        ClickEvent event = onlyEvent(ClickEvent.class);
        assertEquals("http://example.org/b", event.getUrl());
        assertEquals(5, event.getOffset());
        assertEquals(2, event.getPos());
        assertEquals(Map.of("url", "http://example.org/b", "offset", "5", "pos", "2", "colour", "blue"), event);
    }

    @Test
    void clickOverGetWithoutUrlOrWithABadNumberTracksNothing() throws Exception {
        // A missing url answers 200 and only logs, and a non-numeric offset or pos answers 400.
        // None of the three posts an event.
        assertEquals(200, send("/activity/click?offset=5", null).statusCode());
        assertTrue(log.toString().contains("ClickTrackingService - No URL parameter supplied"));
        assertEquals(400, send("/activity/click?url=http://example.org/b&offset=five", null).statusCode());
        assertEquals(400, send("/activity/click?url=http://example.org/b&pos=two", null).statusCode());
        assertTrue(events.isEmpty());
    }

    @Test
    void redirectIsTrackedWithItsDecodedParameters() throws Exception {
        // Underscored parameters fill the named fields, except that _url leaves url alone and is
        // dropped. _colour is kept as colour, plain is dropped and q builds the query. The 302
        // target is url made absolute against the server.
        HttpResponse<String> response = send("/url?url=/c&q=boots&_pos=4&_offset=20&_type=ad&_id=i9"
            + "&_label=L&_platform=mobile&_url=x&_colour=green&plain=1", null, "X-Remote-User", "bob");
        assertEquals(302, response.statusCode());
        assertEquals(base + "/c", response.headers().firstValue("Location").orElse(null));
        ClickEvent event = onlyEvent(ClickEvent.class);
        assertEquals("/c", event.getUrl());
        assertEquals("bob", event.getUser());
        assertEquals(4, event.getPos());
        assertEquals(20, event.getOffset());
        assertEquals("ad", event.getType());
        assertEquals("i9", event.getId());
        assertEquals("L", event.getLabel());
        assertEquals("mobile", event.getPlatform());
        assertEquals("boots", event.getQuery().getValue().getActualAsString());
        assertEquals(Map.of("colour", "green"), event);
    }

    @Test
    void redirectWithoutUrlOrToAnotherSiteTracksNothing() throws Exception {
        // A missing url is only logged, and an absolute url to another host gets 400; neither
        // posts an event.
        send("/url?_pos=4", null);
        assertTrue(log.toString().contains("RedirectServlet - No URL parameter supplied"));
        assertEquals(400, send("/url?url=http://example.org/c", null).statusCode());
        assertTrue(events.isEmpty());
    }

}
