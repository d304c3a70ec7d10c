// The page's side of the app's JavaScript bridge (com.dw.jsbridge), written for this project from how
// the Java side calls it; the app injects it into every page it shows (DwJsBridgeInject.injectJs).
// JsBridgeUtil drops the lines that start with // and joins the rest into one line: every statement
// here ends with a semicolon and no line carries a comment after its code.
//
// Page -> app: WebViewJavascriptBridge.callHandler(name, data, callback) sends
// {handlerName, data, callbackId} as JSON to the app's "dwbridge" interface (request); the app
// answers with fromNativeCallback(callbackId, data) where data is URL-encoded text (mostly JSON).
// App -> page: the app calls _handleMessageFromNative(name, data, callbackId) with URL-encoded data;
// the handler the page registered under that name answers through dwbridge.response(data, callbackId).
(function () {
    if (window.WebViewJavascriptBridge) {
        return;
    }
    var messageHandlers = {};
    var responseCallbacks = {};
    var uniqueId = 1;

    function decode(data) {
        if (data === undefined || data === null || data === '') {
            return data;
        }
        var text = decodeURIComponent(data);
        try {
            return JSON.parse(text);
        } catch (e) {
            return text;
        }
    }

    function callHandler(handlerName, data, responseCallback) {
        if (typeof data === 'function') {
            responseCallback = data;
            data = null;
        }
        var message = {handlerName: handlerName};
        if (data !== undefined && data !== null) {
            message.data = data;
        }
        if (responseCallback) {
            var callbackId = 'cb_' + (uniqueId++) + '_' + new Date().getTime();
            responseCallbacks[callbackId] = responseCallback;
            message.callbackId = callbackId;
        }
        window.dwbridge.request(JSON.stringify(message));
    }

    function registerHandler(handlerName, handler) {
        messageHandlers[handlerName] = handler;
    }

    function fromNativeCallback(callbackId, responseData) {
        var callback = responseCallbacks[callbackId];
        if (callback) {
            delete responseCallbacks[callbackId];
            callback(decode(responseData));
        }
    }

    function _handleMessageFromNative(handlerName, data, callbackId) {
        var handler = messageHandlers[handlerName];
        if (!handler) {
            return;
        }
        handler(decode(data), function (responseData) {
            if (callbackId) {
                var text = typeof responseData === 'string' ? responseData : JSON.stringify(responseData);
                window.dwbridge.response(text === undefined ? '' : text, callbackId);
            }
        });
    }

    window.WebViewJavascriptBridge = {
        callHandler: callHandler,
        registerHandler: registerHandler,
        fromNativeCallback: fromNativeCallback,
        _handleMessageFromNative: _handleMessageFromNative
    };
    var readyEvent = document.createEvent('Events');
    readyEvent.initEvent('WebViewJavascriptBridgeReady', false, false);
    readyEvent.bridge = window.WebViewJavascriptBridge;
    document.dispatchEvent(readyEvent);
})();
