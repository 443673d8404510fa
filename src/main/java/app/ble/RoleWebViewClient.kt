/*
 * Keeps navigation on the app's own HTTPS host inside the WebView and sends every other URL to the
 * system. After each page finishes, it redirects a page that belongs to the other role's section.
 * On the app host, it then injects a script that syncs the native role into the page, exposes the
 * wearable bridge and patches image links. The role and binding are read from the owning
 * DrawerWebActivity on each call.
 */
package app.ble

import android.content.Intent
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

class RoleWebViewClient(private val activity: DrawerWebActivity) : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // A null request or URL lets the WebView load normally.
        val uri = request?.url ?: return false
        // Scheme and host must both match exactly, so plain http or any other host opens outside.
        if (uri.scheme == "https" && uri.host == "webapp.example") {
            return false
        }
        // Las páginas ajenas a la app se abren fuera del WebView, sin acceso al puente nativo
        try {
            // If no app can open the URL, the exception is ignored. true is still returned, so the
            // WebView never loads that URL.
            activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: Exception) {
        }
        return true
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        if (url == null) return

        // 1. Ruteador automático de roles
        if (activity.getRole() == "medico" && url.contains("/app3/")) {
            activity.binding.webView.loadUrl("https://webapp.example/app2/medico.html")
            return
        }
        if (activity.getRole() == "kam" && url.contains("/app2/")) {
            activity.binding.webView.loadUrl("https://webapp.example/app3/kam.html")
            return
        }

        // 2. SINCRONIZADOR DE ROL
        if (url.startsWith("https://webapp.example/")) {

            // Writes the native role into the page's stored profile, reapplies the role UI and
            // hides the role picker. It wraps the native bridge in IxnovikWearableBridge and
            // replays the last reading unless it is an empty object. Once per second it attaches a
            // capture-phase click handler to each "ver imagen" element. The data-iosFixed mark
            // limits each element to one handler. A missing, "#" or placeholder link, or a
            // placeholder-like nearby image, shows a Toast. Otherwise the link is resolved against
            // the page URL and opened natively.
            val jsRole = """
          (function(){
                        try{
                          const key = 'ixnovik_app_profile_v1';
                          let p = {};
                          try { p = JSON.parse(localStorage.getItem(key) || '{}'); } catch(e) { p = {}; }
                          p.role = '${activity.getRole()}';
                          localStorage.setItem(key, JSON.stringify(p));
                          if (typeof applyRoleUI === 'function') { applyRoleUI(); }
                          const m = document.getElementById('roleModal');
                          if (m) { m.classList.remove('show'); m.setAttribute('aria-hidden','true'); }
                        }catch(e){}
                        try {
                          window.IxnovikWearableBridge = {
                            getLatest: function(){
                              try { return JSON.parse(IxnovikWearable.getLatestReadingJson() || '{}'); } catch(e){ return {}; }
                            },
                            openMonitor: function(){ try { IxnovikWearable.openMonitor(); } catch(e){} }
                          };
                          const last = JSON.parse('${DrawerWebActivity.escapeForJs(WearableStore.getLatestReading() ?: "{}")}');
                          if (last && Object.keys(last).length) {
                            window.__ixnovikWearableLast = last;
                            if (typeof window.onIxnovikWearableData === 'function') {
                              window.onIxnovikWearableData(last);
                            }
                          }
                          setInterval(function() {
                            document.querySelectorAll('a, button, div, span, [role="button"]').forEach(function(el) {
                              const text = el.innerText ? el.innerText.replace(/\s+/g, ' ').trim().toLowerCase() : '';
                              if (text === 'ver imagen' && !el.dataset.iosFixed) {
                                el.dataset.iosFixed = 'true';
                                el.style.cursor = 'pointer';
                                el.addEventListener('click', function(e) {
                                  e.preventDefault();
                                  e.stopPropagation();
                                  let url = el.getAttribute('href') || el.dataset.url;
                                  let isPlaceholder = false;
                                  let img = null;
                                  let row = el.closest('.producto, tr, li, div.flex, div.row, .product-row');
                                  if (row) {
                                    img = row.querySelector('img');
                                  }
                                  if (!img) {
                                    let parent = el.parentElement;
                                    for (let i = 0; i < 4 && parent; i++) {
                                      img = parent.querySelector('img');
                                      if (img) break;
                                      parent = parent.parentElement;
                                    }
                                  }
                                  if (img) {
                                    let src = img.getAttribute('src') || '';
                                    if (src.includes('proceso') || src.includes('placeholder') || src.includes('default')) {
                                      isPlaceholder = true;
                                    }
                                  }
                                  if (!url || url === '#' || url.trim() === '' || url.toLowerCase().includes('placeholder.png')) {
                                    isPlaceholder = true;
                                  }
                                  if (isPlaceholder) {
                                    IxnovikWearable.toast('No hay imagen disponible para este registro.');
                                  } else {
                                    let absoluteUrl = new URL(url, window.location.href).href;
                                    IxnovikWearable.openImage(absoluteUrl);
                                  }
                                }, true);
                              }
                            });
                          }, 1000);
                        } catch(e){}
                      })();
        """.trimIndent()

            // If onPageFinished fires more than once for a page, each call starts another
            // one-second scan. The data-iosFixed mark is what keeps an element from getting a
            // second click handler.
            activity.binding.webView.evaluateJavascript(jsRole, null)
        }
    }
}
