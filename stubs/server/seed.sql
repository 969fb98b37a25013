-- Seed data of the backend stand-in (stubs/server): one school, class level 3 (Form 3).
-- Passwords are the stand-in's own test passwords.

-- == accounts ==
INSERT INTO users (id, user_chat_unique_key, surname, firstname, lastname, gender, email, password, status, class_level, class_level_name, user_image, phone_number, location, school, academic_year, current_term, school_fees, class_level_handling, class_level_name_handling, course_handling, parent_id, last_seen, firebase_token) VALUES
    (1, 1001, 'Otieno', 'Grace', 'Akinyi', 'Female', 'teacher@school.example', 'teacher123', 'teacher', '', '', 'https://school-portal.example/SMS/uploads/teacher1.png', '0711000001', '-1.2864,36.8172', 'Hillside Academy', '2026', 'Term 3', 'paid', '3', 'Form 3', 'Mathematics', NULL, 'Online', 'token-grace'),
    (2, 1002, 'Wanjiru', 'Amina', 'Njeri', 'Female', 'amina@school.example', 'student123', 'student', '3', 'Form 3', 'https://school-portal.example/SMS/uploads/student1.png', '0711000002', '-1.2921,36.8219', 'Hillside Academy', '2026', 'Term 3', 'paid', '', '', '', 4, '12 Dec 2026, 08:15 AM', 'token-amina'),
    (3, 1003, 'Kamau', 'Brian', 'Mwangi', 'Male', 'brian@school.example', 'student123', 'student', '3', 'Form 3', 'https://school-portal.example/SMS/uploads/student2.png', '0711000003', '-1.3032,36.7073', 'Hillside Academy', '2026', 'Term 3', 'notpaid', '', '', '', 4, 'Online', 'token-brian'),
    (4, 1004, 'Wanjiru', 'Joseph', 'Kariuki', 'Male', 'parent@school.example', 'parent123', 'parent', '', '', 'https://school-portal.example/SMS/uploads/parent1.png', '0711000004', '-1.2833,36.8167', 'Hillside Academy', '2026', 'Term 3', 'paid', '', '', '', NULL, '11 Dec 2026, 06:40 PM', 'token-joseph'),
    (5, 1005, 'Mutua', 'Daniel', 'Kioko', 'Male', 'daniel@school.example', 'teacher123', 'teacher', '', '', 'https://school-portal.example/SMS/uploads/teacher2.png', '0711000005', '-1.2700,36.8000', 'Hillside Academy', '2026', 'Term 3', 'paid', '3', 'Form 3', 'English', NULL, 'Online', 'token-daniel');

INSERT INTO uploads (name, data) VALUES
    ('teacher1.png', X'89504e470d0a1a0a0000000d494844520000001000000010080200000090916836000000164944415478da63706afd42126218d530aa61f86a0000d0bbbb10ccca94420000000049454e44ae426082'),
    ('student1.png', X'89504e470d0a1a0a0000000d494844520000001000000010080200000090916836000000164944415478da633059114c126218d530aa61f86a0000f7312f10a03805f30000000049454e44ae426082'),
    ('student2.png', X'89504e470d0a1a0a0000000d494844520000001000000010080200000090916836000000164944415478da63f8bd879524c430aa6154c3f0d5000000f7bc10345519d50000000049454e44ae426082'),
    ('parent1.png', X'89504e470d0a1a0a0000000d494844520000001000000010080200000090916836000000164944415478da6378e56c4a126218d530aa61f86a0000e7d26210be1783560000000049454e44ae426082'),
    ('teacher2.png', X'89504e470d0a1a0a0000000d494844520000001000000010080200000090916836000000164944415478da63e8535945126218d530aa61f86a0000e63c5c10fd057fa30000000049454e44ae426082');

-- == home ==

-- == tasks ==
INSERT INTO tasks (class_level, no_of_questions, created_by_teacher_id, subject, title, question, task_time, teacher_name, is_task_completed) VALUES
    (3, 2, 1, 'Mathematics', 'Algebra basics', 'Simplify 3x + 2x - 4 and solve 2x = 10.', '2 hours', 'Otieno Grace Akinyi', 'No'),
    (3, 1, 1, 'Mathematics', 'Quadratic equations', 'Solve \(x^2 - 5x + 6 = 0\).', '1 hour', 'Otieno Grace Akinyi', 'No'),
    (3, 3, 1, 'Mathematics', 'Geometry revision', 'Find the area of a circle of radius 7 cm.', '3 days', 'Otieno Grace Akinyi', 'Yes'),
    (3, 1, 5, 'English', 'Essay writing', 'Write a short essay about your village.', '1 week', 'Mutua Daniel Kioko', 'No');

INSERT INTO task_answers (class_level, task_id, subject, title, question, is_task_complete, score, student_id, task_answer, student_name, student_image, class_level_name, academic_year, time_task_was_submitted) VALUES
    (3, 1, 'Mathematics', 'Algebra basics', 'Simplify 3x + 2x - 4 and solve 2x = 10.', 'No', '8', 2, '5x - 4; x = 5', 'Wanjiru Amina Njeri', 'https://school-portal.example/SMS/uploads/student1.png', 'Form 3', '2026', '2026-12-10 09:30:00'),
    (3, 1, 'Mathematics', 'Algebra basics', 'Simplify 3x + 2x - 4 and solve 2x = 10.', 'No', '0', 3, '5x + 4; x = 10', 'Kamau Brian Mwangi', 'https://school-portal.example/SMS/uploads/student2.png', 'Form 3', '2026', '2026-12-10 11:05:00'),
    (3, 3, 'Mathematics', 'Geometry revision', 'Find the area of a circle of radius 7 cm.', 'Yes', '6', 2, '154 cm squared', 'Wanjiru Amina Njeri', 'https://school-portal.example/SMS/uploads/student1.png', 'Form 3', '2026', '2026-12-08 16:45:00');

-- == chats ==

-- == profile ==

-- == courses ==

-- == library ==

-- == attendance ==

-- == achievements ==

-- == report cards ==

-- == fees ==

-- == events ==
