package brinoria.samayalkurippu;

/**
 * The handler the referrer and app-feedback posts use: the same form post as HttpHandler, never
 * returning null ("" on failure).
 */
public class HttpHandlerRef extends HttpHandler {
}
