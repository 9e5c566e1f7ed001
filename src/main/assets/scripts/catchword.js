/* While catching, a tap on a word sends it to readBrowserApi.showTranslate(word, x, y), x and y
   being fractions of the page's width and height; any other tap calls hideTranslate. */
(function () {
	if (window.catchwordInstalled) return;
	window.catchwordInstalled = true;
	function wordAt(x, y) {
		var range = document.caretRangeFromPoint && document.caretRangeFromPoint(x, y);
		if (!range || range.startContainer.nodeType != 3) return '';
		var text = range.startContainer.nodeValue, s = range.startOffset, e = s;
		while (s > 0 && /[A-Za-z'-]/.test(text.charAt(s - 1))) s--;
		while (e < text.length && /[A-Za-z'-]/.test(text.charAt(e))) e++;
		return text.substring(s, e).replace(/^['-]+|['-]+$/g, '');
	}
	document.addEventListener('click', function (ev) {
		var catching = !window.listenoptions || window.listenoptions.catching;
		var word = catching ? wordAt(ev.clientX, ev.clientY) : '';
		if (word) {
			readBrowserApi.showTranslate(word, String(ev.clientX / window.innerWidth),
					String(ev.clientY / window.innerHeight));
		} else {
			readBrowserApi.hideTranslate();
		}
	}, true);
})();
