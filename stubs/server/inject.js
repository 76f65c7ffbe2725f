// Script the app runs in every shop page it finishes loading (stand-in data for AppServerStandIn).
(function () {
  document.documentElement.setAttribute('data-app-host', window.__byappsHost || '');
})();
