/*
 * Pairs a profile id with an email as a value type: equality and hash use both fields, while
 * toString returns only the email.
 */
package dkc.video.hdbox.info

class AccountInfo(val profileId: Int, val email: String) {
    override fun toString(): String {
        return email
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AccountInfo) return false
        return profileId == other.profileId && email == other.email
    }

    override fun hashCode(): Int {
        return profileId * 31 + email.hashCode()
    }
}
