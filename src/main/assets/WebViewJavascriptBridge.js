// Page side of the app's JS bridge, injected by BridgeWebView when a page finishes loading.
// Calls leave through a hidden iframe: yy://__QUEUE_MESSAGE__/ tells the app that messages wait,
// the app calls _fetchQueue() and the queue comes back as yy://return/_fetchQueue/<encoded JSON>.
// The app answers and calls in through _handleMessageFromNative('<json>').
(function () {
    if (window.WebViewJavascriptBridge) {
        return;
    }
    var QUEUE_URL = 'yy://__QUEUE_MESSAGE__/';
    var RETURN_URL = 'yy://return/_fetchQueue/';
    var iframe = document.createElement('iframe');
    iframe.style.display = 'none';
    document.documentElement.appendChild(iframe);
    var sendQueue = [];
    var receiveQueue = [];
    var handlers = {};
    var callbacks = {};
    var defaultHandler = null;
    var seq = 1;

    function doSend(message, responseCallback) {
        if (responseCallback) {
            var callbackId = 'cb_' + (seq++) + '_' + new Date().getTime();
            callbacks[callbackId] = responseCallback;
            message.callbackId = callbackId;
        }
        sendQueue.push(message);
        iframe.src = QUEUE_URL;
    }

    function fetchQueue() {
        var json = JSON.stringify(sendQueue);
        sendQueue = [];
        iframe.src = RETURN_URL + encodeURIComponent(json);
    }

    function dispatch(messageJSON) {
        setTimeout(function () {
            var message = JSON.parse(messageJSON);
            if (message.responseId) {
                var cb = callbacks[message.responseId];
                if (cb) {
                    cb(message.responseData);
                    delete callbacks[message.responseId];
                }
                return;
            }
            var reply = null;
            if (message.callbackId) {
                var callbackId = message.callbackId;
                reply = function (data) {
                    doSend({responseId: callbackId, responseData: data});
                };
            }
            var handler = (message.handlerName && handlers[message.handlerName]) || defaultHandler;
            if (handler) {
                handler(message.data, reply || function () {});
            }
        });
    }

    window.WebViewJavascriptBridge = {
        init: function (messageHandler) {
            defaultHandler = messageHandler;
            var waiting = receiveQueue;
            receiveQueue = null;
            for (var i = 0; i < waiting.length; i++) {
                dispatch(waiting[i]);
            }
        },
        send: function (data, responseCallback) {
            doSend({data: data}, responseCallback);
        },
        registerHandler: function (handlerName, handler) {
            handlers[handlerName] = handler;
        },
        callHandler: function (handlerName, data, responseCallback) {
            doSend({handlerName: handlerName, data: data}, responseCallback);
        },
        _fetchQueue: fetchQueue,
        _handleMessageFromNative: function (messageJSON) {
            if (receiveQueue) {
                receiveQueue.push(messageJSON);
            } else {
                dispatch(messageJSON);
            }
        }
    };
    var event = document.createEvent('Events');
    event.initEvent('WebViewJavascriptBridgeReady', false, false);
    event.bridge = window.WebViewJavascriptBridge;
    document.dispatchEvent(event);
})();
