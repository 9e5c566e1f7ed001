/* Page options and the reader controller; kept as they are when injected again. */
(function () {
	if (window.listenoptions) return;
	window.listenoptions = {
		catching: true,
		setCatch: function (on) { this.catching = !!on; }
	};
	var style = document.createElement('style');
	style.innerHTML = '.reading{color:#2E7D32;font-weight:bold;}';
	document.getElementsByTagName('head')[0].appendChild(style);
	window.readerController = {
		selectLine: function (id) {
			var marked = document.querySelectorAll('.reading');
			for (var i = 0; i < marked.length; i++) {
				marked[i].className = marked[i].className.replace(/\s*reading/g, '');
			}
			var line = document.getElementById(id);
			if (line) {
				line.className += ' reading';
				line.scrollIntoView(false);
			}
		}
	};
})();
