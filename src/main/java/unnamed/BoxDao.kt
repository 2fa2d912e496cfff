/*
 * Room queries on box_rule rows keyed by package and user. In the grouped query, SQLite fills the
 * other columns from an arbitrary row of each group, so only packageName and userId are meaningful
 * there.
 */
package unnamed

import androidx.room.Dao
import androidx.room.Query

@Dao
interface BoxDao {
    /** One row for each stored (packageName, userId) pair. */
    @Query("SELECT * FROM box_rule GROUP BY packageName, userId")
    fun getPackageRules(): List<BoxEntity>

    @Query("SELECT * FROM box_rule WHERE packageName = :packageName AND userId = :userId")
    fun getRuleItems(packageName: String, userId: Int): List<RuleItem>

    @Query("DELETE FROM box_rule WHERE packageName = :pkg AND userId = :userId")
    fun deleteRules(pkg: String, userId: Int)
}
