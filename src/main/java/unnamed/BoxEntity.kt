package unnamed

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One stored rule item of a package in the box for one user; type is the rule code that
 * BoxConfigLoader maps, value its argument (a component or process name for the blacklist codes).
 */
@Entity(tableName = "box_rule")
data class BoxEntity(
    @PrimaryKey(autoGenerate = true) var id: Long = 0,
    var packageName: String,
    var userId: Int,
    var type: Int,
    var value: String
)

/** A rule item is a row of BoxEntity's table. */
typealias RuleItem = BoxEntity
