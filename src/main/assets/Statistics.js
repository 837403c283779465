/* Draws the chart of WeightStatistics.html and TemperatureStatistics.html; DIGITS is set by each page. */

function drawChart(svg, start, days, values) {
	var W = 360, H = 240, L = 36, R = 20, T = 20, B = 30;
	var ns = 'http://www.w3.org/2000/svg';
	var list = String(values).split(',');
	var n = Math.max(days, list.length, 1);
	var pts = [];
	for (var i = 0; i < list.length; i++) {
		var v = parseFloat(list[i]);
		if (!isNaN(v) && v != 0) pts.push({ i: i, v: v, text: list[i].trim() });
	}
	while (svg.firstChild) svg.removeChild(svg.firstChild);
	function add(name, attrs, text) {
		var e = document.createElementNS(ns, name);
		for (var k in attrs) e.setAttribute(k, attrs[k]);
		if (text != null) e.textContent = text;
		svg.appendChild(e);
		return e;
	}
	var lo = Infinity, hi = -Infinity;
	pts.forEach(function (p) { lo = Math.min(lo, p.v); hi = Math.max(hi, p.v); });
	if (!pts.length) { lo = 0; hi = 1; }
	var pad = (hi - lo) * 0.15 || 0.5;
	lo -= pad; hi += pad;
	function x(i) { return L + (n > 1 ? i * (W - L - R) / (n - 1) : (W - L - R) / 2); }
	function y(v) { return T + (hi - v) * (H - T - B) / (hi - lo); }
	add('line', { x1: L, y1: H - B, x2: W - R, y2: H - B, stroke: '#999' });
	add('line', { x1: L, y1: T, x2: L, y2: H - B, stroke: '#999' });
	add('text', { x: L - 4, y: y(hi - pad) + 4, 'font-size': 10, 'text-anchor': 'end', fill: '#666' }, (hi - pad).toFixed(DIGITS));
	add('text', { x: L - 4, y: y(lo + pad) + 4, 'font-size': 10, 'text-anchor': 'end', fill: '#666' }, (lo + pad).toFixed(DIGITS));
	var first = new Date(start);
	for (var d = 0; d < n; d++) {
		if (d != n - 1 && (d % 7 != 0 || n - 1 - d < 4)) continue;
		var day = new Date(first.getFullYear(), first.getMonth(), first.getDate() + d);
		add('text', { x: x(d), y: H - B + 14, 'font-size': 10, 'text-anchor': 'middle', fill: '#666' },
			isNaN(day) ? '' : (day.getMonth() + 1) + '/' + day.getDate());
	}
	if (!pts.length) {
		add('text', { x: W / 2, y: H / 2, 'font-size': 13, 'text-anchor': 'middle', fill: '#999' }, '暂无数据');
		return;
	}
	add('polyline', {
		points: pts.map(function (p) { return x(p.i) + ',' + y(p.v); }).join(' '),
		fill: 'none', stroke: '#e94e77', 'stroke-width': 2
	});
	pts.forEach(function (p) {
		add('circle', { cx: x(p.i), cy: y(p.v), r: 3, fill: '#e94e77' });
		add('text', { x: x(p.i), y: y(p.v) - 7, 'font-size': 10, 'text-anchor': 'middle', fill: '#333' }, p.text);
	});
}
