package com.velsanor.contacts

/**
 * The columns for the smart dial database.
 *
 * <p>This class contains constants that define the columns of the smart dial database.
 */
object SmartDialDbColumns {
    /**
     * The database id of the row in the database.
     */
    const val idColumn = "id"

    /**
     * The contact data id of this row in the database.
     */
    const val dataIdColumn = "data_id"

    /**
     * The phone number of this row in the database.
     */
    const val phoneNumberColumn = "phone_number"

    /**
     * The contact id of the contact for this row in the database.
     */
    const val contactIdColumn = "contact_id"

    /**
     * The display name of the contact in this row in the database.
     */
    const val displayNameColumn = "display_name"

    /**
     * Flag denoting the deleted status of a row.
     */
    const val isDeletedColumn = "is_deleted"

    /**
     * Flag to denote whether a contact is blocked by the user.
     */
    const val isBlockColumn = "is_block"

    /**
     * The pinyin of the display name.
     */
    const val pinyinColumn = "pinyin"

    /**
     * Pinyin first letter.
     */
    const val firstLetterColumn = "first_letter"

    /**
     * Fields are used for search.
     */
    const val fieldsColumn = "fields"

    /**
     * First name, for searching.
     */
    const val firstNameColumn = "first_name"

    /**
     * Last name, for searching.
     */
    const val lastNameColumn = "last_name"
}
