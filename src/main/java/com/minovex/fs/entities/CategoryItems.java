package com.minovex.fs.entities;

/**
 * A catalog category page.
 */
public class CategoryItems extends FilmsResponse {
}
