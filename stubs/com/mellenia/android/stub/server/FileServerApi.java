// Stand-in for the app's own HTTP server (/api/<Controller>/<Action>), which can't be had here:
// its /api/FileServer upload endpoints (api.FileMgrAPI).
package com.mellenia.android.stub.server;

import org.json.JSONObject;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Uploads of a multipart part "file": the bytes are stored under GET /files/<kind>_<n>.<ext> (n counts all
 * uploads, ext comes from the sent file name, png when it has none) and answered as {"url":"/files/<name>"}
 * (FileMgrParseAPI). Each upload is listed in the table "file" (name, kind, file_name, size, create_date).
 */
public class FileServerApi implements ApiGroup {

	private static final Pattern EXT = Pattern.compile("\\.[A-Za-z0-9]{1,8}$");

	/** Paths and the kind of file each takes. */
	private static final String[][] UPLOADS = {
		{ "/api/FileServer/UploadImageFile", "image" },
		{ "/api/FileServer/UploadContactIcon", "contact" },
		{ "/api/FileServer/UploadBookmarkIcon", "bookmark" },
		{ "/api/FileServer/UploadAppIcon", "app" },
		{ "/api/FileServer/UploadCommentFile", "comment" },
	};

	@Override
	public void register(ServerStub server) {
		final Store store = server.getStore();
		for (String[] upload : UPLOADS) {
			final String kind = upload[1];
			server.handle(upload[0], new ApiHandler() {
				@Override
				public String handle(Request req) throws ApiException {
					Request.Upload file = req.getFile("file");
					if (file == null) {
						throw new ApiException(ApiException.BAD_PARAM, "missing file");
					}
					String fileName = file.getFileName() == null ? "" : file.getFileName();
					Matcher m = EXT.matcher(fileName);
					String ext = m.find() ? m.group().toLowerCase(Locale.US) : ".png";

					JSONObject row = new JSONObject();
					CloudRecords.put(row, "kind", kind);
					CloudRecords.put(row, "file_name", fileName);
					CloudRecords.put(row, "size", file.getData().length);
					CloudRecords.put(row, "create_date", Store.now());
					long id = store.table("file").insert(row);
					String name = kind + "_" + id + ext;
					CloudRecords.put(row, "name", name);
					store.putFile(name, file.getData());
					return CloudRecords.answer("url", "/files/" + name);
				}
			});
		}
	}
}
