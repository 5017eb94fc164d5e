function load() {
    $.getJSON('/web/urldata', function (files) {
        var list = $('#list').empty();
        $.each(files, function (i, f) {
            list.append($('<li>').append($('<a>').attr({href: '/' + encodeURIComponent(f.text), download: f.text}).text(f.text)));
        });
    });
}

$('#upload').on('submit', function (e) {
    e.preventDefault();
    $('#msg').text('上传中…');
    $.ajax({url: '/web/fileupload', type: 'POST', data: new FormData(this), processData: false, contentType: false, dataType: 'text'})
        .done(function (text) { $('#msg').text(text); load(); })
        .fail(function () { $('#msg').text('上传失败'); });
});

load();
