/*
 * 趋势图页面的公共部分（ECharts，由 ../lib/echarts.min.js 提供）。
 * Java 端 ChartsWebView.refreshEchartsWithOption 调用 receiveParameters(json[, isClick])：
 * json 为 [{date: "MM-dd HH:mm:ss", <数值字段>..., customs: {...}}]，按时间先后排列。
 * 点击自定义事件点时调用 htAndroidMethod.gotoDetail(dbid)。
 */
var bridge = window.htAndroidMethod || {};

function viewHeight() {
    // getHeight 返回 dp，即网页中的 CSS 像素；布局完成前为 0
    var h = bridge.getHeight ? bridge.getHeight() : 0;
    return h > 0 ? h : (window.innerHeight || 240);
}

function isArray(v) {
    return Object.prototype.toString.call(v) === '[object Array]';
}

// customs 由 Constants.CustomToJSON 生成：取其中的记录数组（本身是数组，或对象中的数组字段）
function customList(c) {
    if (!c) return [];
    if (isArray(c)) return c;
    for (var k in c) {
        if (isArray(c[k])) return c[k];
    }
    return c.dbid !== undefined ? [c] : [];
}

/*
 * cfg.series: [{key: JSON 字段名, name: 图例名}]；cfg.unit: 纵轴单位；
 * cfg.extend(series, isClick): 可选，绘制前修改各曲线。
 */
function trendChart(cfg) {
    var el = document.getElementById('chart');
    el.style.height = viewHeight() + 'px';
    var chart = echarts.init(el);
    window.onresize = function () {
        chart.resize();
    };
    chart.on('click', function (p) {
        if (p.data && p.data.dbid !== undefined && bridge.gotoDetail) {
            bridge.gotoDetail(p.data.dbid);
        }
    });

    window.receiveParameters = function (json, isClick) {
        var items = JSON.parse(json);
        var dates = [], customs = [], series = [], i, j;
        for (i = 0; i < items.length; i++) {
            dates.push(items[i].date);
            var list = customList(items[i].customs);
            for (j = 0; j < list.length; j++) {
                customs.push({value: [i, 0.06], dbid: list[j].dbid, title: list[j].title || ''});
            }
        }
        for (j = 0; j < cfg.series.length; j++) {
            var key = cfg.series[j].key, data = [];
            for (i = 0; i < items.length; i++) {
                data.push(items[i][key] === undefined ? null : items[i][key]);
            }
            series.push({name: cfg.series[j].name, type: 'line', data: data, connectNulls: true, symbolSize: 6});
        }
        // 自定义事件画在图底部，点击进入详情
        series.push({
            name: '自定义事件', type: 'scatter', yAxisIndex: 1, data: customs,
            symbol: 'pin', symbolSize: 24, itemStyle: {color: '#f0a020'},
            tooltip: {formatter: function (p) { return p.data.title; }}
        });
        if (cfg.extend) cfg.extend(series, isClick);

        el.style.height = viewHeight() + 'px';
        chart.resize();
        chart.setOption({
            tooltip: {trigger: 'item'},
            legend: {top: 0, left: 72, right: 8, type: 'scroll', data: series.map(function (s) { return s.name; })},
            grid: {left: 44, right: 16, top: 34, bottom: 40},
            xAxis: {
                type: 'category', data: dates,
                axisLabel: {formatter: function (v) { return v.substr(0, 5) + '\n' + v.substr(6, 5); }}
            },
            yAxis: [{type: 'value', name: cfg.unit || '', scale: true},
                {type: 'value', min: 0, max: 1, show: false}],
            // 数据多时默认显示最近 7 个点，可左右拖动
            dataZoom: [{type: 'inside', startValue: Math.max(0, items.length - 7)}],
            series: series
        }, true);
    };
}
