/*
 * Declares an entity type that carries no fields or methods of its own.
 */
package com.bradevex.credit.entity;

public class ReportRespons {
}
