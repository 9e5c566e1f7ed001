/* Playing: turns word catching off, reports each timed line once per page load with
   readBrowserApi.addLine(id, time), and a tap on a line (while not catching) seeks there with
   readBrowserApi.play(id, time). */
(function () {
	if (window.playInstalled) return;
	window.playInstalled = true;
	if (window.listenoptions) window.listenoptions.setCatch(false);
	var lines = document.querySelectorAll('[data-time]');
	for (var i = 0; i < lines.length; i++) {
		readBrowserApi.addLine(lines[i].id, lines[i].getAttribute('data-time'));
		lines[i].addEventListener('click', function () {
			if (!window.listenoptions || !window.listenoptions.catching) {
				readBrowserApi.play(this.id, this.getAttribute('data-time'));
			}
		});
	}
})();
