package ru.weltedex.spravochnik.Models;

// перечисление типов контента для поля type при выводе списка сохраненных материалов и запросе к контенту
public enum Type {
	/**
	 * Declaration order fixes each ordinal, so reordering or inserting constants shifts those
	 * numbers.
	 */
	disease,procedure,enProcedure,diet,post
	//0,1,2,3,4 соответственно
}
