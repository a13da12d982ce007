package com.velsanor.contacts

/**
 * Table names for the local database; prefixTablePrefix only starts a name and is not a table
 * itself.
 */
object Tables {
    /**
     * Smart dial table.
     */
    const val smartDialTable = "smartdial_table"
    /**
     * Name prefix of the prefix tables.
     */
    const val prefixTablePrefix = "prefix_table_"
    /**
     * Fee rates per country.
     */
    const val countryFeeRatesTable = "country_fee_rates"
    /**
     * Number prefixes per country.
     */
    const val countryNumberPrefixesTable = "country_number_prefixes"
    const val countryNumberPrefixesEffectTable = "country_number_prefixes_effect"
}
