package dkc.video.hdbox.data.local;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.search.item.SearchQueryDao;
import ixlavex.IxlaVexDao;

/**
 * The app's own Room database: film fixes, search history and stored refs. One instance per
 * process.
 */
public abstract class AppInfoDatabase extends RoomDatabase {
    private static volatile AppInfoDatabase instance;

    public abstract FilmFixDao filmFixDao();

    public abstract SearchQueryDao searchQueryDao();

    public abstract IxlaVexDao ixlaVexDao();

    public static AppInfoDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (AppInfoDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(), AppInfoDatabase.class, "appinfo.db")
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }
        }
        return instance;
    }
}
